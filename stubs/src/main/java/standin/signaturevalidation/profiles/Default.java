// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.profiles.Default.
package standin.signaturevalidation.profiles;

/** Stand-in for the default validation profile. */
public class Default extends Profile {

    public Default() {
    }

    @Override
    public int getType() {
        return 1;
    }
}
