/*
 * Gives license code a preferences tree whose nodes are found by absolute slash paths, either
 * directly or derived from a class's package. A no-argument instance is the root, and child nodes
 * are built by passing a parent and a name. Flushing, syncing and node removal do no backing-store
 * work here; storing and reading values is left to subclasses.
 */
package net.customware.license.support.util;

import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public abstract class AbstractLicensePreferences extends AbstractPreferences
{
  protected AbstractLicensePreferences()
  {
    // A null parent with an empty name is how AbstractPreferences marks the root of a tree.
    super(null, "");
  }

  protected AbstractLicensePreferences(AbstractLicensePreferences parent,
                                       String name)
  {
    super(parent, name);
  }

  public Preferences nodeForPackage(Class<?> clazz)
  {
    // The leading slash makes the path absolute, so node() resolves it from the root of this tree
    // rather than from this node.
    StringBuilder path = new StringBuilder("/");

    String classname = clazz.getName();

    int lastDot = classname.lastIndexOf('.');
    // Classes in the default package have no dot, so they share the single "<unnamed>" node.
    if (lastDot == -1)
    {
      path.append("<unnamed>");
    }
    else
    {
      // Only the package part is kept: com.example.Foo gives "/com/example".
      path.append(classname.substring(0, lastDot).replaceAll("\\.", "/"));
    }

    return node(path.toString());
  }

  @Override
  protected void flushSpi() throws BackingStoreException
  {
  }

  @Override
  protected String[] childrenNamesSpi() throws BackingStoreException
  {
    return null;
  }

  @Override
  protected String[] keysSpi() throws BackingStoreException
  {
    return null;
  }

  @Override
  protected void removeNodeSpi() throws BackingStoreException
  {
  }

  @Override
  protected void syncSpi() throws BackingStoreException
  {
  }
}
