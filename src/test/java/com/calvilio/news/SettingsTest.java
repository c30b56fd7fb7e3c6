package com.calvilio.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void showsVersionAndStoresCompactLayout() {
        SettingsPage page = Robolectric.buildActivity(SettingsPage.class).setup().get();
        assertEquals("v1.0", ((TextView) page.findViewById(R.id.version_txt)).getText().toString());

        CheckBox compact = (CheckBox) page.findViewById(R.id.compact_checkBox);
        compact.performClick();
        assertTrue(compact.isChecked());
        assertEquals("COMPACT", page.getSharedPreferences("CYPRUS_MAIL", Context.MODE_PRIVATE).getString("LAYOUT", ""));
    }
}
