package com.raldaro.nitro.wcf.type.schedule;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.interfaces.exception.schedule.InvalidDaysOfWeekException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.datasource.wcfdo.PropertyImpl;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
}
