// Part of the stand-in for the native libraries: the permissions of a certification.
package standin.sign;

import standin.Obj;

/** Stand-in for a com.obbetra.sign.MdpPermissionOptions: the DocMDP /P (1 no changes, 2 form filling, 3 annotate). */
public class MdpPermissionOptions extends Obj {

    public MdpPermissionOptions(int permissions) {
        with("Permissions", permissions);
    }

    public int permissions() {
        return (Integer) get("Permissions");
    }
}
