/*
 * Switches an EditText between hidden and visible password input and reports the new state.
 */
package cn.drabenor.glassmanager.util;

import android.text.InputType;
import android.widget.EditText;

public class DialogUtil {


    /**
     * wifiPasswordVisible is the current state. The method flips it and returns true only when the
     * text is now shown, so passing false returns true and the caller can store the result as its
     * new flag.
     */
    public static boolean updatePasswordType(
            EditText edit_wifi_password, boolean wifiPasswordVisible) {
        if (wifiPasswordVisible) {    //隐藏密码
            edit_wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (!wifiPasswordVisible) {    //显示密码
            edit_wifi_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Puts the cursor back at the end of the text after the input type changes.
        edit_wifi_password.setSelection(edit_wifi_password.getText().length());
        return edit_wifi_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

}
