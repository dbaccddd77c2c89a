// Part of the stand-in for the native libraries: the options of an empty signature field.
package standin.sign;

import standin.Obj;

/** Stand-in for a com.obbetra.sign.SignatureFieldOptions: the field's bounding box and name (null: the next free one). */
public class SignatureFieldOptions extends Obj {

    private SignatureFieldOptions(Appearance boundingBox) {
        with("BoundingBox", boundingBox);
        with("FieldName", null);
    }

    /** Its newNative takes the box's handle first, so it is served here rather than by a constructor. */
    public static SignatureFieldOptions newNative(Appearance boundingBox, Object wrapper) {
        return new SignatureFieldOptions(boundingBox);
    }

    public Appearance boundingBox() {
        return (Appearance) get("BoundingBox");
    }

    public String fieldName() {
        return (String) get("FieldName");
    }
}
