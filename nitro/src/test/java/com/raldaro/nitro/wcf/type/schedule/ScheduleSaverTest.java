package com.raldaro.nitro.wcf.type.schedule;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.interfaces.exception.ValueInvalidSetException;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.nitro.wcf.interfaces.exception.schedule.InvalidDaysOfWeekException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.datasource.wcfdo.PropertyImpl;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ScheduleSaverTest {

    private static List<Object> days(int... values) {
        TypeImpl dayType = new TypeImpl("test", "DayOfWeek", DataObject.class);
        PropertyImpl value = new PropertyImpl("value", TypeRegistry.getWCFTypeForClass(Integer.class), false);
        value.setContainingType(dayType);
        dayType.addProperty(value);
        List<Object> days = new ArrayList<Object>();
        for (int v : values) {
            days.add(new AdminDataObjectImpl(dayType, Collections.<String, Object>singletonMap("value", v)));
        }
        return days;
    }

    @Test
    public void weeklyDaysOutsideOneToSevenAreRefused() throws Exception {
        assertTrue(ScheduleSaver.getInstance().validate("Weekly", "days_of_week", days(1, 7)));
        for (int bad : new int[] {0, 9}) {
            try {
                ScheduleSaver.getInstance().validate("Weekly", "days_of_week", days(2, bad));
                fail("day " + bad + " accepted");
            } catch (InvalidDaysOfWeekException expected) {
            }
        }
    }

    private static DataObject yearlyByDate(int month, int day) {
        TypeImpl itemType = new TypeImpl("test", "YearlyByDate", DataObject.class);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("month", month);
        values.put("day_of_month", day);
        for (String name : values.keySet()) {
            PropertyImpl property = new PropertyImpl(name, TypeRegistry.getWCFTypeForClass(Integer.class), false);
            property.setContainingType(itemType);
            itemType.addProperty(property);
        }
        return new AdminDataObjectImpl(itemType, values);
    }

    @Test
    public void yearlyByDateChecksTheDayAgainstTheZeroBasedMonth() throws Exception {
        String[] fields = {"month", "day_of_month"};
        assertTrue(ScheduleSaver.getInstance().validate("YearlyByDate", fields, yearlyByDate(4, 31)));
        assertTrue(ScheduleSaver.getInstance().validate("YearlyByDate", fields, yearlyByDate(11, 31)));
        try {
            ScheduleSaver.getInstance().validate("YearlyByDate", fields, yearlyByDate(1, 30));
            fail("30 February accepted");
        } catch (ValueInvalidSetException expected) {
        }
    }

    private static DataObject item(String typeName, Object... namesAndValues) {
        TypeImpl itemType = new TypeImpl("test", typeName, DataObject.class);
        for (String name : new String[] {"start_time_stamp", "end_by_time_stamp", "duration", "isEnforceDuration",
                "end_time", "month", "day_of_month", "days_of_week", "week_of_month"}) {
            PropertyImpl property = new PropertyImpl(name, null, false);
            property.setContainingType(itemType);
            itemType.addProperty(property);
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("start_time_stamp", new Date(0));
        values.put("duration", 60L);
        values.put("isEnforceDuration", Boolean.TRUE);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new AdminDataObjectImpl(itemType, values);
    }

    private static boolean validateItem(DataObject item) throws Exception {
        return ScheduleSaver.getInstance().validate("Schedule", "scheduleItem", Collections.singletonList(item));
    }

    @Test
    public void yearlyByWeekItemsAreCheckedFieldByFieldBeforeTheEnforceFlagIsRead() throws Exception {
        assertTrue(validateItem(item("YearlyByWeek", "month", 11, "days_of_week", days(2), "week_of_month", -1)));
        try {
            validateItem(item("YearlyByWeek", "month", 12, "days_of_week", days(2), "week_of_month", -1));
            fail("month 12 accepted");
        } catch (ValueInvalidSetException expected) {
        }
        try {
            validateItem(item("YearlyByWeek", "month", 0, "days_of_week", days(2), "week_of_month", 1,
                    "isEnforceDuration", null));
            fail("missing enforce flag accepted");
        } catch (ValueNotSetException expected) {
        }
    }

    @Test
    public void yearlyByDateItemWithAPlainNumberMonthIsValidated() throws Exception {
        assertTrue(validateItem(item("YearlyByDate", "month", 4, "day_of_month", 31)));
        try {
            validateItem(item("YearlyByDate", "month", 1, "day_of_month", 30));
            fail("30 February accepted");
        } catch (ValueInvalidSetException expected) {
        }
    }
}
