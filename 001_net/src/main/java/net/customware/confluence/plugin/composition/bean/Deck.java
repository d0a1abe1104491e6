/*
 * Holds the settings of one deck of cards: its id and CSS class, whether it starts hidden, the
 * transition effect and its duration, auto-advance and looping, an optional width and height,
 * where tabs go, and whether history is kept. Apart from plain accessors, it derives an inline CSS
 * style string from the width and height.
 */
package net.customware.confluence.plugin.composition.bean;

import com.atlassian.renderer.v2.components.HtmlEscaper;

import java.util.ArrayList;
import java.util.List;

public class Deck{

	private String id;

	private String cssClass;

	private boolean startHidden;

	private String effectType;

	private double effectDuration;

	private double nextAfter;

	private boolean loopCards;

	private String width;

	private String height;

	private TabLocation tabLocation;

	private boolean history;

	/**
	 * Starts as an empty mutable list, so callers can add cards without a null check; setCards
	 * replaces the list itself rather than its contents.
	 */
	private List<Card> cards = new ArrayList<>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getCssClass()
	{
		return cssClass;
	}

	public void setCssClass(String cssClass)
	{
		this.cssClass = cssClass;
	}

	public boolean isStartHidden()
	{
		return startHidden;
	}

	public void setStartHidden(boolean startHidden)
	{
		this.startHidden = startHidden;
	}

	public String getEffectType()
	{
		return effectType;
	}

	public void setEffectType(String effectType)
	{
		this.effectType = effectType;
	}

	public double getEffectDuration()
	{
		return effectDuration;
	}

	public void setEffectDuration(double effectDuration)
	{
		this.effectDuration = effectDuration;
	}

	public double getNextAfter()
	{
		return nextAfter;
	}

	public void setNextAfter(double nextAfter)
	{
		this.nextAfter = nextAfter;
	}

	public boolean isLoopCards()
	{
		return loopCards;
	}

	public void setLoopCards(boolean loopCards)
	{
		this.loopCards = loopCards;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public TabLocation getTabLocation()
	{
		return tabLocation;
	}

	public void setTabLocation(TabLocation tabLocation)
	{
		this.tabLocation = tabLocation;
	}

	public boolean isHistory()
	{
		return history;
	}

	public void setHistory(boolean history)
	{
		this.history = history;
	}

	public List<Card> getCards()
	{
		return cards;
	}

	public void setCards(List<Card> cards)
	{
		this.cards = cards;
	}

	/**
	 * True when either dimension is set; an empty string still counts as set, since only null is
	 * tested.
	 */
	public boolean isFixedSize()
	{
		return (width != null || height != null);
	}

	/**
	 * Builds the inline style from the size fields. Example: width "400px" and height null gives
	 * "width: 400px; overflow: auto; ". With neither set, the result is the empty string, not
	 * null.
	 */
	public String getStyle()
	{

		StringBuilder style = new StringBuilder();
		String width = getWidth();
		String height = getHeight();

		if (isFixedSize())
		{
			if (width != null)
			{
				// Each value is HTML-escaped before it is appended, so it cannot break out of the
				// markup the style is written into.
				style.append("width: ").append(HtmlEscaper.escapeAll(width, true)).append("; ");
			}

			if (height != null)
			{
				style.append("height: ").append(HtmlEscaper.escapeAll(height, true)).append("; ");
			}

			style.append("overflow: auto; ");
		}

		return style.toString();
	}

	public static enum TabLocation
	{
		TOP,BOTTOM,LEFT,RIGHT,NONE
	}

}
