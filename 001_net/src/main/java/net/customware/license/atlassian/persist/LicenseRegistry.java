/*
 * Active Objects entity for one stored license. It has an indexed reference id for lookups and
 * content of unlimited length, and both columns are preloaded when rows are fetched.
 */
package net.customware.license.atlassian.persist;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

@Preload ({ "CONTENT", "REF_ID" })
public interface LicenseRegistry extends Entity {

    @Indexed
    String getRefId();
    @Indexed
    void setRefId(String refId);

    @StringLength(StringLength.UNLIMITED)
    String getContent();
    @StringLength(StringLength.UNLIMITED)
    void setContent(String content);

}
