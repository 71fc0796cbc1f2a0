// Stand-in for the tag-view library co.lujun:androidtagview, which no registry here serves:
// only the members the app calls, written from those calls.
package co.lujun.androidtagview;

public class ColorFactory {
    /** No preset theme: the colours set on the layout apply. */
    public static final int NONE = -1;
}
