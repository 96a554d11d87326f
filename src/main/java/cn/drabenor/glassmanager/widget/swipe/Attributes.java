package cn.drabenor.glassmanager.widget.swipe;

/**
 * Holds the mode enum used to decide how many swipe items may stay open at once.
 */
public class Attributes {

    public enum Mode {
        /**
         * Only one item can be opened.
         */
        Single,
        /**
         * Multiple items can be opened.
         */
        Multiple
    }
}
