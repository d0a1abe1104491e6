/*
 * Holds licence parameters that a subclass fills in init, which runs lazily on the first call to
 * getRestrictions, getSubject, getKeyStoreParam or getCipherParam. On a lockable instance the
 * protected setters throw IllegalStateException once that set-up is done. The key store and cipher
 * parameters read the fields when called, so a non-lockable instance's later changes show through.
 */
package net.customware.license.support.simple;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseParam;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * Licence parameters set up once by {@link #init()} (after {@link #preInit()}) on first use: the
 * subject, the public key store (its bytes, alias and password) and the restrictions a licence
 * must keep. A lockable instance refuses changes after that set-up. The installed licence key is
 * kept in the user preferences of the subclass's package.
 */
public abstract class SimpleLicenseParam implements LicenseParam {
    private final boolean lockable;
    /**
     * Set before preInit and init run, so a getter called from inside init does not start set-up
     * again; it sees the fields as filled so far.
     */
    private boolean initialised;
    private boolean locked;
    private String subject;
    private String keyAlias;
    private String publicPassword;
    private byte[] storeBytes;
    private final List<SimpleRestriction> restrictions = new ArrayList<>();

    protected SimpleLicenseParam() {
        this(true);
    }

    protected SimpleLicenseParam(boolean lockable) {
        this.lockable = lockable;
    }

    protected void preInit() {
    }

    protected abstract void init();

    private synchronized void ensureInitialised() {
        if (!initialised) {
            initialised = true;
            preInit();
            init();
            // Locking only after init lets preInit and init use the setters; setters called before
            // the first getter also succeed.
            locked = lockable;
        }
    }

    private void checkUnlocked() {
        if (locked) {
            throw new IllegalStateException("The licence parameters are locked.");
        }
    }

    protected void setSubject(String subject) {
        checkUnlocked();
        this.subject = subject;
    }

    protected void setKeyAlias(String keyAlias) {
        checkUnlocked();
        this.keyAlias = keyAlias;
    }

    protected void setPublicPassword(String publicPassword) {
        checkUnlocked();
        this.publicPassword = publicPassword;
    }

    protected void setStoreBytes(byte[] storeBytes) {
        checkUnlocked();
        // null becomes an empty array and other input is cloned, so later changes to the caller's
        // array do not reach the key store.
        this.storeBytes = storeBytes == null ? new byte[0] : storeBytes.clone();
    }

    protected void addRestriction(SimpleRestriction restriction) {
        checkUnlocked();
        restrictions.add(restriction);
    }

    public List<SimpleRestriction> getRestrictions() {
        ensureInitialised();
        // A read-only view rather than a copy, so restrictions added later on a non-lockable
        // instance show up in it.
        return Collections.unmodifiableList(restrictions);
    }

    @Override
    public String getSubject() {
        ensureInitialised();
        return subject;
    }

    @Override
    public Preferences getPreferences() {
        // Sits outside the lazy set-up and is keyed by the runtime subclass's package, so two
        // subclasses in one package share a node.
        return Preferences.userNodeForPackage(getClass());
    }

    @Override
    public KeyStoreParam getKeyStoreParam() {
        ensureInitialised();
        return new KeyStoreParam() {
            @Override
            public InputStream getStream() {
                // Each call opens a new stream over the field as it is at that moment.
                return new ByteArrayInputStream(storeBytes == null ? new byte[0] : storeBytes);
            }

            @Override
            public String getAlias() {
                return keyAlias;
            }

            @Override
            public String getStorePwd() {
                return publicPassword;
            }

            @Override
            public String getKeyPwd() {
                return null; // a public store holds certificates only
            }
        };
    }

    @Override
    public CipherParam getCipherParam() {
        ensureInitialised();
        // The lambda reads publicPassword when called, so it matches the key store's password.
        return () -> publicPassword;
    }
}
