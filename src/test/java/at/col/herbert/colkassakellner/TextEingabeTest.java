/*
 * Drives the TextEingabe activity under Robolectric with the extras its caller sets. It then
 * checks the shown question, the keyboard type chosen by InputArt and the result sent back after
 * OK.
 */
package at.col.herbert.colkassakellner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The input screen, started by an Intent as its caller starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class TextEingabeTest {

    private TextEingabe start(String inputArt) {
        Intent intent = new Intent().putExtra("TextFrage", "Tischnummer?").putExtra("InputArt", inputArt).putExtra("RetourText", "TISCH");
        intent.setClassName("at.col.herbert.colkassakellner", TextEingabe.class.getName());
        ActivityController<TextEingabe> controller = Robolectric.buildActivity(TextEingabe.class, intent);
        // setup() runs the activity through create, start and resume, so its views are ready to
        // query.
        return controller.setup().get();
    }

    @Test
    public void showsQuestionAndReturnsTypedTextWithCode2() {
        TextEingabe activity = start("N");
        assertEquals("Tischnummer?", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        EditText input = activity.findViewById(R.id.editText);
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.getInputType());
        input.setText("12");
        assertTrue(activity.findViewById(R.id.ButtonOK).performClick());

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        // OK finishes with result code 2 and returns three extras: the RetourText extra as
        // MESSAGE, the typed text as EINGABE, and PRG set to TEXTEINGABE.
        assertEquals(2, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("TEXTEINGABE", result.getStringExtra("PRG"));
        assertEquals("TISCH", result.getStringExtra("MESSAGE"));
        assertEquals("12", result.getStringExtra("EINGABE"));
    }

    @Test
    public void inputTypeFollowsInputArt() {
        // T gives plain text and B gives numbers with a decimal point, while N gives whole numbers
        // only.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) start("T").findViewById(R.id.editText)).getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((EditText) start("B").findViewById(R.id.editText)).getInputType());
    }
}
