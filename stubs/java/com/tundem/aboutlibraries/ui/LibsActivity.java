package com.tundem.aboutlibraries.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AboutLibraries' LibsActivity, which no registry here serves under this package.
 * It lists the libraries that the app defines in its strings (define_NAME) and those named in
 * ABOUT_LIBRARIES_LIBS, each with its name and author, and its version and licence when asked
 * for, all read from the app's strings by name.
 */
public class LibsActivity extends Activity {

    private static final String DEFINE = "define_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra("ABOUT_LIBRARIES_THEME", android.R.style.Theme_Holo_Light_DarkActionBar));
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ABOUT_LIBRARIES_TITLE"));
        String[] fields = getIntent().getStringArrayExtra("ABOUT_LIBRARIES_FIELDS");
        String[] wanted = getIntent().getStringArrayExtra("ABOUT_LIBRARIES_LIBS");
        boolean showVersion = getIntent().getBooleanExtra("ABOUT_LIBRARIES_VERSION", false);
        boolean showLicense = getIntent().getBooleanExtra("ABOUT_LIBRARIES_LICENSE", false);

        List<String> libraries = new ArrayList<String>();
        for (String field : fields) {
            if (field.startsWith(DEFINE + "int_")) {
                // A library the stand-in knows of; it is shown only when the app names it.
                String name = field.substring((DEFINE + "int_").length());
                for (String lib : wanted) {
                    if (lib.equalsIgnoreCase(name)) {
                        libraries.add(name);
                    }
                }
            } else if (field.startsWith(DEFINE) && !field.startsWith(DEFINE + "license_")) {
                libraries.add(field.substring(DEFINE.length()));
            }
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String library : libraries) {
            StringBuilder text = new StringBuilder(string("library_" + library + "_libraryName"));
            text.append('\n').append(string("library_" + library + "_author"));
            if (showVersion) {
                text.append('\n').append(string("library_" + library + "_libraryVersion"));
            }
            if (showLicense) {
                text.append('\n').append(string("license_" + string("library_" + library + "_licenseId") + "_licenseName"));
            }
            TextView view = new TextView(this);
            view.setText(text);
            view.setPadding(24, 16, 24, 16);
            layout.addView(view);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    private String string(String name) {
        return getString(getResources().getIdentifier(name, "string", getPackageName()));
    }
}
