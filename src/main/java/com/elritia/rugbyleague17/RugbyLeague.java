/*
 * Launcher activity. It loads the game's native library before the base onCreate. If loading
 * fails, it calls disable(), still runs the base onCreate, and shows a dialog that cannot be
 * cancelled and whose only button exits the process.
 */
package com.elritia.rugbyleague17;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elritia.phoenix.PhoenixActivity;

public class RugbyLeague extends PhoenixActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        try {
            System.loadLibrary("rugbyleague17");
            super.onCreate(savedInstanceState);
        } catch (UnsatisfiedLinkError e) {
        	// disable() runs before super.onCreate, so the base setup already knows the library is
        	// missing.
        	disable();
            super.onCreate(savedInstanceState);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.unsatisfied_link_title);
            builder.setMessage(R.string.unsatisfied_link_message);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {  
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	                    System.exit(-1);
	               }  
	           });

            // Back and outside touches can't close the dialog, so OK, which exits with status -1,
            // is the only way out.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();

            alert.show();
        }
    }
}
