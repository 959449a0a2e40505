/*
 * Parses a two-item MealTime document with MealTimeParser and checks that a tag given in one item
 * does not carry into the next, which leaves that field null.
 */
package com.htc.demoflo.mealtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.util.List;

/** Job 10: the meal-time posts as the restore reads them. */
@RunWith(RobolectricTestRunner.class)
public class MealTimeParserTest {
    /**
     * Each item holds the tags every meal has; %s is where a test adds optional tags.
     */
    private static final String ITEM = "<Item><Hour>11</Hour><Minute>30</Minute><DayOffset>0</DayOffset>"
            + "<StreamBundleOrder>0</StreamBundleOrder><Image>i</Image><Avatar>a</Avatar>%s</Item>";

    @Test
    public void aMealWithoutATagHasNoneOfTheMealBefore() throws XmlPullParserException {
        XmlPullParser xml = Xml.newPullParser();
        // Only the first item carries a venue phone; the second gets nothing in place of %s.
        xml.setInput(new StringReader("<MealTime>" + String.format(ITEM, "<extra_venue_phone>+886 2</extra_venue_phone>")
                + String.format(ITEM, "") + "</MealTime>"));
        List<MealTime> meals = new MealTimeParser().parse(xml);
        assertEquals(2, meals.size());
        assertEquals("+886 2", meals.get(0).venuePhone);
        assertNull(meals.get(1).venuePhone);
    }
}
