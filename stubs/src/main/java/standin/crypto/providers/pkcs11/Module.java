// Part of the stand-in for the native libraries: a PKCS#11 module.
package standin.crypto.providers.pkcs11;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import standin.Failure;
import standin.Obj;
import sun.security.pkcs11.wrapper.CK_C_INITIALIZE_ARGS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Stand-in for com.obbetra.crypto.providers.pkcs11.Module: a PKCS#11 library, called through the
 * JDK's PKCS#11 wrapper (sun.security.pkcs11.wrapper, which needs
 * {@code --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED}). The JDK
 * initializes a library once per JVM and keeps it, so close ends the module's sessions (their
 * objects stay until they are closed) and lets the library be loaded again, without C_Finalize. Full parallelization is off by default: the
 * module's sessions then take turns; with it on, only calls on one session do.
 * <p>
 * Other stand-in code signs with a token the same way: {@code loadNative(library)},
 * {@code getDevicesNative()}, {@link Device#createSessionNative(String)} with the PIN,
 * {@link Session#certificates()} to choose one, {@link Session#createSignatureNative} for a
 * configuration that the signer takes, then close the session and the module.
 */
public class Module extends Obj {

    private static final Set<Path> loaded = ConcurrentHashMap.newKeySet();

    private final PKCS11 pkcs11;
    private final Path library;
    private final Map<Long, Device> devices = new HashMap<>();
    private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
    private volatile boolean closed;

    private Module(PKCS11 pkcs11, Path library) {
        this.pkcs11 = pkcs11;
        this.library = library;
        with("EnableFullParallelization", false);
    }

    /**
     * Loads a PKCS#11 library.
     *
     * @throws Failure 5 for a missing file, 22 for a library already loaded, 3 for a file that is not a PKCS#11 library
     */
    public static Module loadNative(String library) {
        Path path;
        try {
            path = Path.of(library).toRealPath();
        } catch (IOException | RuntimeException e) {
            throw new Failure(Failure.NOT_FOUND, "The PKCS#11 library " + library + " does not exist.", e);
        }
        if (!Files.isRegularFile(path))
            throw new IllegalArgumentException(library + " is not a PKCS#11 library.");
        if (!loaded.add(path))
            throw new Failure(Failure.EXISTS, "A PKCS#11 module is already loaded from " + library + ".");
        try {
            CK_C_INITIALIZE_ARGS arguments = new CK_C_INITIALIZE_ARGS();
            arguments.flags = PKCS11Constants.CKF_OS_LOCKING_OK;
            return new Module(PKCS11.getInstance(path.toString(), "C_GetFunctionList", arguments, false), path);
        } catch (IOException e) {
            loaded.remove(path);
            throw new IllegalArgumentException(library + " is not a PKCS#11 library: " + e.getMessage(), e);
        } catch (PKCS11Exception | RuntimeException e) {
            loaded.remove(path);
            throw failure("The PKCS#11 library " + library + " cannot be initialized", e);
        }
    }

    /** The devices: slots that hold an initialized token, the same object for a slot every time. */
    public synchronized DeviceList getDevicesNative() {
        List<Device> list = new ArrayList<>();
        try {
            for (long slot : pkcs11().C_GetSlotList(true)) {
                if ((pkcs11.C_GetTokenInfo(slot).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED) != 0)
                    list.add(devices.computeIfAbsent(slot, id -> new Device(this, id)));
            }
        } catch (PKCS11Exception e) {
            throw failure("The devices cannot be listed", e);
        }
        return new DeviceList(list);
    }

    /** The library's functions; an illegal state once the module is closed. */
    PKCS11 pkcs11() {
        if (closed)
            throw new IllegalStateException("The PKCS#11 module has been closed.");
        return pkcs11;
    }

    /** What a call on a session locks: the session with full parallelization, else the module. */
    Object lock(Session session) {
        return Boolean.TRUE.equals(get("EnableFullParallelization")) ? session : this;
    }

    void opened(Session session) {
        sessions.add(session);
    }

    void closed(Session session) {
        sessions.remove(session);
    }

    @Override
    public boolean close() {
        for (Session session : sessions)
            session.end();
        closed = true;
        loaded.remove(library);
        return super.close();
    }

    /** A PKCS#11 error as a failure: a wrong or bad PIN is a password error, a locked PIN a permission error. */
    static Failure failure(String what, Exception e) {
        long code = e instanceof PKCS11Exception ? ((PKCS11Exception) e).getErrorCode() : -1;
        int failure = code >= 0xA0 && code <= 0xA2 ? Failure.PASSWORD : code == 0xA3 || code == 0xA4 ? Failure.PERMISSION : Failure.GENERIC;
        return new Failure(failure, what + ": " + e.getMessage(), e);
    }
}
