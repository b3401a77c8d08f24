/**
 * The scorer's large digits: a BitmapFont whose strip holds the digits 0 to 9.
 */
public final class NumericFont extends BitmapFont {

    public NumericFont(String path) {
        super(path);
    }
}
