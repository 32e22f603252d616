/*
 * Shows a question passed in by the launching intent, sets the keyboard type from a one-letter
 * input code, and on OK returns the typed text to the caller with result code 2.
 */
package at.col.herbert.colkassakellner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class TextEingabe extends AppCompatActivity {

    // Variables
    private TextView OutputText;
    private EditText inputText;
    public  String TextFrage = "";
    public  String InputArt  = "";
    public  String RetourText = "";
    private Intent SecondIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_eingabe);

        // Objekte:
        OutputText = (TextView) findViewById(R.id.textView);
        inputText = (EditText) findViewById(R.id.editText);

        // Text aus Intent holen
        SecondIntent = getIntent();
        TextFrage    = SecondIntent.getStringExtra("TextFrage");
        // All three extras must be supplied; a missing InputArt is null, and the equals call below
        // would then throw.
        InputArt     = SecondIntent.getStringExtra("InputArt");
        RetourText   = SecondIntent.getStringExtra("RetourText");

        OutputText.setText(TextFrage);
        // "T" means plain text, "N" whole numbers and "B" decimal numbers; any other code keeps
        // the layout's input type.
        if (InputArt.equals("T")) {
            inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (InputArt.equals("N")) {
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // Zahl mit Dezimalstellen
        if (InputArt.equals("B")) {
            inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        Button ButtonOK = (Button) findViewById(R.id.ButtonOK);
        ButtonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TextOK();
            }
        });



    }

    // Eingabe als Ergebnis zurueckgeben
    private void TextOK() {

        Intent Ergebnis = new Intent();
        Ergebnis.putExtra("PRG", "TEXTEINGABE");
        // RetourText goes back unchanged, so the caller can match this answer to its request.
        Ergebnis.putExtra("MESSAGE", RetourText);
        Ergebnis.putExtra("EINGABE", inputText.getText().toString());
        // Result code 2 is not RESULT_OK, so the caller must test for 2.
        setResult(2, Ergebnis);
        finish();

    }

}
