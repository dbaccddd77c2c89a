// Part of the stand-in for the native libraries: where a signature field goes.
package standin.sign;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import standin.Obj;

/**
 * Stand-in for a com.obbetra.sign.Appearance: a field's size (points) with its page (none: the
 * first page) and offsets from the page's edges. Left wins over right and bottom over top; with
 * neither, the box sits in the lower left corner.
 */
public class Appearance extends Obj {

    private final double width;
    private final double height;

    private Appearance(double width, double height) {
        this.width = width;
        this.height = height;
        with("PageNumber", null);
        for (String edge : new String[] { "Top", "Right", "Bottom", "Left" })
            with(edge, null);
    }

    public static Appearance createFieldBoundingBoxNative(double width, double height) {
        if (!(width > 0 && height > 0))
            throw new IllegalArgumentException("The size of a field bounding box must be positive.");
        return new Appearance(width, height);
    }

    public boolean setPageNumberNative(Integer page) {
        if (page != null && page < 1)
            throw new IllegalArgumentException("The page number must be 1 or more.");
        set("PageNumber", page);
        return true;
    }

    public boolean setTopNative(Double value) {
        return offset("Top", value);
    }

    public boolean setRightNative(Double value) {
        return offset("Right", value);
    }

    public boolean setBottomNative(Double value) {
        return offset("Bottom", value);
    }

    public boolean setLeftNative(Double value) {
        return offset("Left", value);
    }

    private boolean offset(String edge, Double value) {
        if (value != null && !(value >= 0))
            throw new IllegalArgumentException("An offset must not be negative.");
        set(edge, value);
        return true;
    }

    /** The 1-based page of the field in a document of this many pages. */
    public int page(int pages) {
        Integer page = (Integer) get("PageNumber");
        if (page != null && page > pages)
            throw new IllegalArgumentException("The document has no page " + page + ".");
        return page == null ? 1 : page;
    }

    /** The field's rectangle on a page with this crop box. */
    public PDRectangle rectangle(PDRectangle page) {
        Double left = (Double) get("Left");
        Double right = (Double) get("Right");
        Double bottom = (Double) get("Bottom");
        Double top = (Double) get("Top");
        double x = left != null ? left : right != null ? page.getWidth() - right - width : 0;
        double y = bottom != null ? bottom : top != null ? page.getHeight() - top - height : 0;
        return new PDRectangle((float) (page.getLowerLeftX() + x), (float) (page.getLowerLeftY() + y), (float) width, (float) height);
    }
}
