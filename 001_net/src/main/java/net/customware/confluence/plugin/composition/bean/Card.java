/*
 * Mutable holder of one card's display values, filled by DeckAndTabGroupMacroSetUp and read
 * through its getters.
 */
package net.customware.confluence.plugin.composition.bean;

/**
 * One card of a deck, or one tab of a tab group, as its template shows it.
 */
public class Card {
	/**
	 * Holds the HTML-encoded element id; it is an empty string, not null, when the element has no
	 * id.
	 */
	private String id;
	private String label;
	private String title;
	private String body;
	private String cssClass;
	private String style;
	/**
	 * Null when blank, otherwise trimmed and HTML-escaped, unlike id, label and title, which keep
	 * a missing attribute as an empty string.
	 */
	private String accessKey;
	private String effectType;
	/**
	 * Both primitives read 0 until set, and cardsFromBody sets neither; the deck's own
	 * effectDuration instead defaults to -1 when its parameter is blank.
	 */
	private double effectDuration;
	private double nextAfter;
	/**
	 * True when the card element carries a data-default attribute, whatever that attribute's value
	 * is.
	 */
	private boolean selected;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getBody() { return body; }
	public void setBody(String body) { this.body = body; }
	public String getCssClass() { return cssClass; }
	public void setCssClass(String cssClass) { this.cssClass = cssClass; }
	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
	public String getAccessKey() { return accessKey; }
	public void setAccessKey(String accessKey) { this.accessKey = accessKey; }
	public String getEffectType() { return effectType; }
	public void setEffectType(String effectType) { this.effectType = effectType; }
	public double getEffectDuration() { return effectDuration; }
	public void setEffectDuration(double effectDuration) { this.effectDuration = effectDuration; }
	public double getNextAfter() { return nextAfter; }
	public void setNextAfter(double nextAfter) { this.nextAfter = nextAfter; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
}
