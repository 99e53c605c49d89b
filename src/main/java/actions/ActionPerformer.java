/*
 * Declares a contract for performing an action on a parent view, with an empty abstract Action
 * base and seven abstract subtypes for callers to extend.
 */
package actions;

import android.view.View;

public interface ActionPerformer {
    /**
     * Implementations decide what the boolean result means.
     */
    boolean perform(View parent, Action action);

    public static abstract class Action{}
    public static abstract class FirstAction extends Action {}
    public static abstract class SecondAction extends Action {}
    public static abstract class ThirdAction extends Action {}
    public static abstract class FourthAction extends Action {}
    public static abstract class FifthAction extends Action {}
    public static abstract class SixthAction extends Action {}
    public static abstract class SeventhAction extends Action {}
}
