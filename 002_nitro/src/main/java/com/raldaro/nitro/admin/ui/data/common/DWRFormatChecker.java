/*
 * Answers remote calls from browser pages made through DWR: each public method gets the current
 * HttpServletRequest from WebContextFactory, reads services or the open dialog's state from
 * session attributes such as "scriptservice", "topologyservice", "queryservice" and
 * "#{dialog.data}", and returns a JSON string or a plain value. The areas covered are the client
 * time zone, a schedule's included ranges for one day, checks of variable names used by rule and
 * severity expressions, running scripts, listing topology types, properties, metrics and
 * instances, reading row fields by reflection, and checking names, integer text and server file
 * paths. Exceptions are caught, logged at debug level and replaced by a default reply, so the page
 * gets a well-formed answer instead of a remote error. The private helpers build JSONObjects that
 * several public methods share before turning them into strings.
 */
package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.schedule.impl.NamedScheduleWrapper;
import com.raldaro.nitro.admin.ui.state.rule.RuleExpressionInterface;
import com.raldaro.nitro.admin.ui.state.rule.SeverityExpressionInterface;
import com.raldaro.nitro.admin.ui.state.schedule.impl.EditScheduleScheduleState;
import com.raldaro.nitro.admin.ui.xwork.action.model.ScriptAction;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.rule.expression.mparser.ParsedMessage;
import com.raldaro.nitro.service.rule.rule.Severity;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryResult;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryService;
import com.raldaro.nitro.service.sl.interfaces.query.IQueryStatement;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryException;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptInvocation;
import com.raldaro.nitro.service.sl.interfaces.scripting.Scripting;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.util.CollectionFactory;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONFunction;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

/**
 *
 * This class should only contain methods that will be invoked by DWR (either
 * directly or indirectly).
 *
 */
public class DWRFormatChecker {

   /**
    * The values 0, 1 and 2 are the same ones getFileStatus returns as literals for a missing path,
    * a regular file and a directory, so the two must stay in step.
    */
   public static final int FILESTATUS_NOFILE = 0;
   public static final int FILESTATUS_FILE = 1;
   public static final int FILESTATUS_DIRECTORY = 2;
   /**
    * Session attribute key under which setTimezone stores the client's TimeZone; setTimezone also
    * reads it back to skip work when the offset has not changed.
    */
   public final static String TIMEZONE_FOR_SCHEDULE = "ClientTimeZoneForSchedule";
   /**
    * Shared logger; every caught exception in this class goes to debug level only, so failures
    * leave no trace at higher log levels.
    */
   private static final LogCategory CAT = LogCategory.getInstance(DWRFormatChecker.class);

   /**
    * Sets the time zone of the client in the session, unless a time zone with
    * the same raw offset is already stored there.
    *
    * @param timezoneoffsetInMinutes - this is the client's timezone offset, Javascript style.
    */
   public void setTimezone(int timezoneoffsetInMinutes) {
      // Any failure, such as running outside a DWR call where there is no web context, is logged
      // and leaves the session attribute as it was.
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         Locale clientLocale = req.getLocale();
         // The instanceof test also rules out null, so any value that is not a TimeZone is treated
         // as absent and gets replaced.
         Object timeZone = req.getSession().getAttribute(TIMEZONE_FOR_SCHEDULE);
         if (timeZone != null && timeZone instanceof TimeZone) {
            //if that has been already set, dont reset it if it matches up
            TimeZone t = ((TimeZone) timeZone);
            // getRawOffset is in milliseconds and ignores daylight saving, so dividing by 60000
            // gives minutes with the same sign as the argument must have: a zone five hours west
            // of GMT gives -18000000 / 60000 = -300, which matches an argument of -300.
            if (t.getRawOffset()/60000L == timezoneoffsetInMinutes) {
               return;
            }
         }

         // Dividing by 60.0 keeps half-hour offsets: -210 minutes becomes -3.5, which the
         // Newfoundland check in bestTimeZoneForLocale compares against exactly.
         TimeZone cTimeZone = bestTimeZoneForLocale(clientLocale, timezoneoffsetInMinutes/60.0);

         if (cTimeZone == null) {
            //try by offset
            String[] availableIDs = TimeZone.getAvailableIDs((int)(timezoneoffsetInMinutes*60000L));
            // When no zone has exactly that raw offset, the server's default zone is stored
            // instead.
            if (availableIDs == null || availableIDs.length == 0) {
               cTimeZone = TimeZone.getDefault();
            } else {
               // The first matching ID is taken in whatever order the JDK lists them.
               cTimeZone = TimeZone.getTimeZone(availableIDs[0]);
            }
         }
         //always set the timezone so that we can associate a timezone property with the hours
         req.getSession().setAttribute(TIMEZONE_FOR_SCHEDULE, cTimeZone);
      } catch (Exception e) {
         CAT.debug("error trying to set the time zone for the client", e);
      }
   }

   /**
    * Picks a named zone from the locale's country and the offset in hours, and if nothing matches
    * builds a custom "GMT±h:mm" zone from the offset alone; because TimeZone.getTimeZone yields
    * GMT for IDs it does not know, the result is never null.
    */
   private TimeZone bestTimeZoneForLocale(Locale clientLocale, double offsetHours) {
      TimeZone returnZone = null;
      // A locale with no country gives an empty country code, which matches none of the branches
      // below and so goes straight to the offset-based fallback; only a null locale is retried as
      // Locale.US.
      if (clientLocale != null && clientLocale.getCountry() != null) {
         String countryID = clientLocale.getCountry();
         if (countryID.equals("US")) {

            // The int cast truncates toward zero, so a fractional US offset such as -5.5 becomes
            // -5 and is mapped to US/Eastern.
            int oHours = (int) offsetHours;
            switch (oHours) {
               case -10:
                  returnZone = TimeZone.getTimeZone("US/Hawaii");
                  break;
               case -9:
                  returnZone = TimeZone.getTimeZone("US/Alaska");
                  break;
               case -8:
                  returnZone = TimeZone.getTimeZone("US/Pacific");
                  break;
               case -7:
                  returnZone = TimeZone.getTimeZone("US/Mountain");
                  break;
               case -6:
                  returnZone = TimeZone.getTimeZone("US/Central");
                  break;
               case -5:
                  returnZone = TimeZone.getTimeZone("US/Eastern");
                  break;
               default:
                  break;
            }
         } else if (countryID.equals("CA")) {

            //Newfoundland is -3.5 hours
            if (offsetHours == -3.5) {
               returnZone = TimeZone.getTimeZone("Canada/Newfoundland");
            } else {
               // Whole-hour Canadian offsets only; any other value leaves returnZone null for the
               // offset fallback below.
               int oHours = (int) offsetHours;
               switch (oHours) {
                  case -8:
                     returnZone = TimeZone.getTimeZone("Canada/Pacific");
                     break;
                  case -7:
                     returnZone = TimeZone.getTimeZone("Canada/Mountain");
                     break;
                  case -6:
                     returnZone = TimeZone.getTimeZone("Canada/Central");
                     break;
                  case -5:
                     returnZone = TimeZone.getTimeZone("Canada/Eastern");
                     break;
                  case -4:
                     returnZone = TimeZone.getTimeZone("Canada/Atlantic");
                     break;
                  default:
                     break;
               }
            }
         } else if (countryID.equals("CZ")
                 || countryID.equals("DK")
                 || countryID.equals("AT")
                 || countryID.equals("CH")
                 || countryID.equals("DE")
                 || countryID.equals("LU")
                 || countryID.equals("FR")
                 || countryID.equals("BE")
                 || countryID.equals("IT")
                 || countryID.equals("NL")
                 || countryID.equals("NO")
                 || countryID.equals("PL")) {
            //CET
            returnZone = TimeZone.getTimeZone("CET");
         } else if (countryID.equals("GB")
                 || countryID.equals("IE")) {
            //GMT
            returnZone = TimeZone.getTimeZone("GMT");
         } else if (countryID.equals("AU")) {
            //Norfolk Island is 11.5 hours
            if (offsetHours == 11.5) {
               // The half-hour cases are tested before the cast, since 11.5 or 9.5 would otherwise
               // truncate to 11 or 9 and match no case in the switch.
               returnZone = TimeZone.getTimeZone("Pacific/Norfolk");
            } else if (offsetHours == 9.5) {
               //ACT has two
               returnZone = TimeZone.getTimeZone("ACT");
            } else {
               // Australian offsets other than the listed whole hours fall through with a null
               // zone and get a custom GMT zone below.
               int oHours = (int) offsetHours;
               switch (oHours) {
                  case 7:
                     returnZone = TimeZone.getTimeZone("Australia/ACT");
                     break;
                  case 8:
                     returnZone = TimeZone.getTimeZone("Australia/West");
                     break;
                  case 10:
                     returnZone = TimeZone.getTimeZone("Australia/ACT");
                     break;
                  default:
                     break;
               }
            }
         }
      } else {
         //well, just set it to the US if it doesnt already exist
         returnZone = bestTimeZoneForLocale(Locale.US, offsetHours);
      }

      // Fallback for any country or offset not matched above; e.g. 5.5 hours gives 330 minutes and
      // the ID "GMT+5:30", -3.75 gives 225 minutes and "GMT-3:45", and an offset of 0 gives plain
      // "GMT".
      if (returnZone == null) {
         String offsetSign = offsetHours > 0 ? "+" : offsetHours < 0 ? "-" : "";
         if (offsetSign.equals("")) {
            returnZone = TimeZone.getTimeZone("GMT");
         } else {
            // Rounding to whole minutes absorbs floating-point error from the earlier division by
            // 60.0; a minute value below 10 is padded, so 305 minutes becomes "5:05".
            int offsetMinutes = (int) Math.round(Math.abs(offsetHours) * 60);
            returnZone = TimeZone.getTimeZone("GMT" + offsetSign + (offsetMinutes / 60) + ":"
                    + (offsetMinutes % 60 < 10 ? "0" : "") + (offsetMinutes % 60));
         }
      }
      return returnZone;
   }

   /**
    * Reports in "result" whether the session's ScheduleService can open the schedule as a known
    * schedule, echoing scheduleId and scheduleName so the page can match the reply; only
    * scheduleId is used for the lookup.
    */
   public String isScheduleEditable(String scheduleId, String scheduleName) {
      JSONObject jObj = new JSONObject();
      jObj.put("scheduleId", scheduleId);
      jObj.put("scheduleName", scheduleName);
      // Starts as false so a missing service, an unknown schedule or any exception all give a
      // false result.
      jObj.put("result", false);
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         Object scheduleService = req.getSession().getAttribute("ScheduleService");
         
         if (scheduleService != null && scheduleService instanceof ScheduleServiceInterface) {
            // Only getIsKnownSchedule is read from the wrapper; the other constructor arguments
            // have no effect on the reply here.
            NamedScheduleWrapper nw = new NamedScheduleWrapper(((ScheduleServiceInterface) scheduleService).editSchedule(scheduleId), Locale.ENGLISH, null, false);
            if (nw.getIsKnownSchedule()) {
               jObj.put("result", true);
            }
         }
      } catch (Exception e) {
         CAT.debug("error in isScheduleEditable", e);
      }
      return jObj.toString();
   }

   /**
    * Builds {"timeArray": [...], "hourLabel": {...}}: timeArray holds start and end pairs, in
    * milliseconds from local midnight, of the ranges the open schedule dialog includes on the
    * given day, and hourLabel describes a daylight-saving change on that day; month is zero-based
    * as Calendar expects.
    */
   public String getScheduleForTheDate(int fullYear, int month, int date) {
      String timeArray = "timeArray";
      String hourLabel = "hourLabel";
      String hourLabel_change = "isDaylightChange";
      String hourLabel_loseHour = "loseHour";
      String hourLabel_extHour = "extHour";

      Date bDay = null;
      Date eDay = null;

      JSONObject returnObject = new JSONObject();
      boolean isDaylightSaving = false;
      // The server's default zone, not the client zone that setTimezone stores, decides both the
      // day's bounds and the daylight-saving checks below.
      TimeZone cTimeZone = TimeZone.getDefault();
      JSONArray returnArray = new JSONArray();
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         // Any dialog state other than EditScheduleScheduleState leaves currentSchedule null,
         // giving an empty timeArray and a label that reports no change.
         Object state = req.getSession().getAttribute("#{dialog.data}");
         NamedScheduleInterface currentSchedule = null;
         if (state instanceof EditScheduleScheduleState) {
            currentSchedule = ((EditScheduleScheduleState) state).getSchedule().getOriginal();
         }
         if (currentSchedule != null) {
            Calendar cl = Calendar.getInstance();
            // Hour, minute and second are zeroed here and milliseconds on the next line, so
            // beginningOfTheDay is exact local midnight.
            cl.set(fullYear, month, date, 0, 0, 0);
            cl.set(Calendar.MILLISECOND, 0);
            long beginningOfTheDay = cl.getTimeInMillis();

            bDay = new Date(beginningOfTheDay);

            //increment the day
            cl.set(Calendar.DAY_OF_MONTH, (date + 1));
            long endOfTheDay = cl.getTimeInMillis();

            eDay = new Date(endOfTheDay);

            //if the particular day falls in daylight savings, one of these will return diff than the other
            if (cTimeZone.inDaylightTime(bDay) != cTimeZone.inDaylightTime(eDay)) {
               isDaylightSaving = true;
            }


            // A result of zero or less means the schedule has no later included time, so no ranges
            // are added.
            long nextIncluded = currentSchedule.getNextIncludedTime(beginningOfTheDay);
            if (nextIncluded > 0) {
               // Each pass adds one start/end pair; e.g. a schedule that includes 09:00 to 17:00
               // on a 24-hour day adds 32400000 then 61200000, and the next included time,
               // tomorrow at 09:00, is past endOfTheDay and ends the loop.
               while (nextIncluded < endOfTheDay
                       && nextIncluded >= beginningOfTheDay) {
                  //the fact that nextIncluded - beginningOfTheDay is included, so put in the array
                  returnArray.add(nextIncluded - beginningOfTheDay);

                  long endTime = currentSchedule.getNextExcludedTime(nextIncluded);

                  //if excluded is past the endOfTheDay or not set, close the range at the end of the day
                  if (endTime >= endOfTheDay || endTime <= 0) {
                     returnArray.add(endOfTheDay - beginningOfTheDay);
                     break;
                  }

                  returnArray.add((endTime - beginningOfTheDay));
                  // The search resumes where the exclusion starts, which finds the start of the
                  // next included range.
                  nextIncluded = currentSchedule.getNextIncludedTime(endTime);
               }
            }
         }
      } catch (Exception e) {
         CAT.debug("error getting schedule for the date", e);
      }

      // timeArray is added even after an exception, holding whatever pairs were built before it
      // was thrown.
      returnObject.put(timeArray, returnArray);


      JSONObject labelObject = new JSONObject();
      // isDaylightSaving only becomes true after bDay is set, so bDay is not null inside this
      // branch.
      if (isDaylightSaving) {
         labelObject.put(hourLabel_change, true);

         //check the 24 hours and see if they line up
         long beginTimeMillis = bDay.getTime();

         // The day starts in daylight time, so clocks go back: the first hour i after midnight
         // that is no longer in daylight time is found, and extHour = i - 1 names the hour that
         // repeats; e.g. if the change is at two hours past midnight, i is 2 and extHour is 1.
         if (cTimeZone.inDaylightTime(bDay)) {
            for (int i = 1; i < 24; i++) {
               if (!cTimeZone.inDaylightTime(new Date(beginTimeMillis + i * 3600000))) {
                  labelObject.put(hourLabel_loseHour, -1);
                  labelObject.put(hourLabel_extHour, i - 1);

                  //done with the first loop, set the label and return
                  returnObject.put(hourLabel, labelObject);
                  // Early return after setting the label; if no hour leaves daylight time, the
                  // loop ends without adding loseHour or extHour and the label carries only
                  // isDaylightChange.
                  return returnObject.toString();
               }
            }
            //this should not happen?
         } else {
            // The day starts in standard time, so clocks go forward: the first hour i that is in
            // daylight time is reported as loseHour, and extHour is -1.
            for (int i = 1; i < 24; i++) {
               if (cTimeZone.inDaylightTime(new Date(beginTimeMillis + i * 3600000))) {
                  labelObject.put(hourLabel_loseHour, i);
                  labelObject.put(hourLabel_extHour, -1);
                  break;
               }
            }
         }
      } else {
         // With no transition both hour fields are -1, the value the page reads as no hour lost or
         // repeated.
         labelObject.put(hourLabel_change, false);
         labelObject.put(hourLabel_loseHour, -1);
         labelObject.put(hourLabel_extHour, -1);

      }

      returnObject.put(hourLabel, labelObject);
      return returnObject.toString();
   }

   /**
    * Checks that all variables used in the severity variable expression exist in the scope
    * for the given severity level.
    * @return a JSON string with the result and any variable names that were not found
    */
   public String validateSeverityVariable(String sevVarExpression, String scopingQuery, boolean isExpression, int severityLevel, int cInd) {

      // cInd and isExpression are echoed before anything can fail, so the page can match even an
      // error reply to the field it checked.
      JSONObject returnObject = new JSONObject();
      returnObject.put("cInd", cInd);
      returnObject.put("isExpression", isExpression);
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         // A missing or wrong-typed session attribute throws here and ends in the catch block with
         // resultSuccess false and an otherError text.
         Scripting scriptingService = (Scripting) req.getSession().getAttribute("scriptservice");

         List<String> variableNames = null;
         // An expression is parsed by the scripting service against the scoping query; otherwise
         // the text is treated as a message and its names come from ParsedMessage.
         if (isExpression) {
            variableNames = scriptingService.getVariableNamesFromExpression(sevVarExpression, scopingQuery);
         } else {
            variableNames = ParsedMessage.getVariableNames(sevVarExpression);
         }

         // A set, so a name used several times is reported once.
         Set<String> notFoundVarNames = CollectionFactory.getSet();

         boolean isSuccess = true;
         // With no variable names the reply is a success without looking at the dialog state.
         if (variableNames != null
                 && variableNames.size() > 0) {
            //check to see if the variables exist for this message target
            Object stateObject = req.getSession().getAttribute("#{dialog.data}");
            // If the dialog state does not implement SeverityExpressionInterface the names are not
            // checked and the reply is a success.
            if (stateObject instanceof SeverityExpressionInterface) {
               Set<String> scopedVariables = null;
               // Each severity level has one scope for expressions and one for messages; a level
               // matching none of these constants leaves scopedVariables null, so the loop below
               // throws and the reply becomes resultSuccess false with otherError.
               if (severityLevel == Severity.SEVERITY_UNDEFINED) {
                  scopedVariables = (isExpression) ? ((SeverityExpressionInterface) stateObject).getUndefinedScopedVariables() : ((SeverityExpressionInterface) stateObject).getUndefinedScopedVariablesForMessage();
               } else if (severityLevel == Severity.SEVERITY_CRITICAL) {
                  scopedVariables = (isExpression) ? ((SeverityExpressionInterface) stateObject).getCriticalScopedVariables() : ((SeverityExpressionInterface) stateObject).getCriticalScopedVariablesForMessage();
               } else if (severityLevel == Severity.SEVERITY_FATAL) {
                  scopedVariables = (isExpression) ? ((SeverityExpressionInterface) stateObject).getFatalScopedVariables() : ((SeverityExpressionInterface) stateObject).getFatalScopedVariablesForMessage();
               } else if (severityLevel == Severity.SEVERITY_FIRE) {
                  scopedVariables = (isExpression) ? ((SeverityExpressionInterface) stateObject).getFireScopedVariables() : ((SeverityExpressionInterface) stateObject).getFireScopedVariablesForMessage();
               } else if (severityLevel == Severity.SEVERITY_NORMAL) {
                  scopedVariables = (isExpression) ? ((SeverityExpressionInterface) stateObject).getNormalScopedVariables() : ((SeverityExpressionInterface) stateObject).getNormalScopedVariablesForMessage();
               } else if (severityLevel == Severity.SEVERITY_WARNING) {
                  scopedVariables = (isExpression) ? ((SeverityExpressionInterface) stateObject).getWarningScopedVariables() : ((SeverityExpressionInterface) stateObject).getWarningScopedVariablesForMessage();
               }

               // Every unmatched name is collected rather than stopping at the first, so the page
               // can list all of them at once.
               for (String vName : variableNames) {
                  if (!scopedVariables.contains(vName)) {
                     isSuccess = false;
                     notFoundVarNames.add(vName);
                  }
               }
            }
         }

         returnObject.put(
                 "resultSuccess",
                 isSuccess);
         // variableNames is only present in a failed reply.
         if (!isSuccess) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(notFoundVarNames);
            returnObject.put(
                    "variableNames",
                    jsonArray);
         }

      } catch (Exception e) {
         CAT.debug("exception in validateRuleVariable", e);
         // String.valueOf gives the exception's toString, its class name and message, as the text
         // shown to the user.
         returnObject.put(
                 "resultSuccess",
                 false);
         returnObject.put(
                 "otherError",
                 String.valueOf(e));

      }
      return returnObject.toString();
   }

   /**
    * Checks that all variables used in the rule variable expression exist in the scope.
    * @return a JSON string with the result and any variable names that were not found
    */
   public String validateRuleVariable(String ruleVarExpression, String scopingQuery, boolean isExpression) {
      // Same check as validateSeverityVariable with one scope per mode; isExpression is written
      // only once validation finishes, so an error reply carries just resultSuccess and
      // otherError.
      JSONObject returnObject = new JSONObject();
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         Scripting scriptingService = (Scripting) req.getSession().getAttribute("scriptservice");

         List<String> variableNames = null;
         if (isExpression) {
            variableNames = scriptingService.getVariableNamesFromExpression(ruleVarExpression, scopingQuery);
         } else {
            variableNames = ParsedMessage.getVariableNames(ruleVarExpression);
         }


         Set<String> notFoundVarNames = CollectionFactory.getSet();

         boolean isSuccess = true;
         if (variableNames != null
                 && variableNames.size() > 0) {
            //check to see if the variables exist for this message target
            Object stateObject = req.getSession().getAttribute("#{dialog.data}");
            // A dialog state that does not implement RuleExpressionInterface skips the check and
            // the reply is a success.
            if (stateObject instanceof RuleExpressionInterface) {
               Set<String> scopedVariables = null;
               // Expressions are checked against getScopedVariables and messages against
               // getScopedVariablesForMessage.
               if (isExpression) {
                  scopedVariables = ((RuleExpressionInterface) stateObject).getScopedVariables();
               } else {
                  scopedVariables = ((RuleExpressionInterface) stateObject).getScopedVariablesForMessage();
               }
               for (String vName : variableNames) {
                  if (!scopedVariables.contains(vName)) {
                     isSuccess = false;
                     notFoundVarNames.add(vName);
                  }
               }
            }
         }

         returnObject.put(
                 "resultSuccess",
                 isSuccess);
         returnObject.put(
                 "isExpression",
                 isExpression);
         if (!isSuccess) {
            JSONArray jsonArray = new JSONArray();
            jsonArray.addAll(notFoundVarNames);
            returnObject.put(
                    "variableNames",
                    jsonArray);
         }
      } catch (Exception e) {
         CAT.debug("exception in validateRuleVariable", e);
         returnObject.put(
                 "resultSuccess",
                 false);
         returnObject.put(
                 "otherError",
                 String.valueOf(e));

      }
      return returnObject.toString();
   }

   /**
    * Finds the topology object by objectId, compiles queryText, prepares it, makes an invocation
    * scoped to that object and runs it; the result, or any compile or run exception, is formatted
    * by ScriptAction.getResultString with the client locale and baseURL, and null comes back only
    * if formatting itself fails.
    */
   public String compileAndRunScriptOnObjects(String objectId, String queryText, String baseURL) {
      Locale loc = null;
      try { // use my locale instead of purely server side locale for I18N
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         // loc is set before any service lookup so the error path can format messages in the
         // client's locale; if getting the request fails, loc stays null.
         loc = req.getLocale();
         TopologyServiceInterface topologyService = (TopologyServiceInterface) req.getSession().getAttribute("topologyservice");
         Scripting scriptingService = (Scripting) req.getSession().getAttribute("scriptservice");
         TopologyObject obj = topologyService.getObject(objectId);
         // The calls must come in this order: a definition is prepared before an invocation can be
         // taken from it and scoped to the object.
         ScriptInvocation invocation = scriptingService.createScriptDefinition(queryText).prepare().invocation().setScopingObject(obj);
         Object result = scriptingService.invoke(invocation);
         return ScriptAction.getResultString(result, loc, baseURL);
      } catch (Exception e) {
         try { //Might be an error from compilation or execution
            CAT.debug("exception in compileAndRunScriptOnObjects", e);
            return ScriptAction.getResultString(e, loc, baseURL);
         } catch (Exception e2) {
            CAT.debug("exception in compileAndRunScriptOnObjects", e2);
            return null;
         }
      }
   }

   /**
    * Same flow as compileAndRunScriptOnObjects but the invocation gets no scoping object.
    */
   public String compileAndRunScriptWOScope(String queryText, String baseURL) {
      Locale loc = null;
      try { // use my locale instead of purely server side locale for I18N
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         loc = req.getLocale();
         Scripting scriptingService = (Scripting) req.getSession().getAttribute("scriptservice");
         ScriptInvocation inv = scriptingService.createScriptDefinition(queryText).prepare().invocation();
         Object result = scriptingService.invoke(inv);
         return ScriptAction.getResultString(result, loc, baseURL);
      } catch (Exception e) {
         try { //Might be an error from compilation or execution
            CAT.debug("exception in compileAndRunScriptOnObjects", e);
            return ScriptAction.getResultString(e, loc, baseURL);
         } catch (Exception e2) {
            CAT.debug("exception in compileAndRunScriptOnObjects", e2);
            return null;
         }
      }
   }

   //full listing of the topology types for the scope: children of the scope type and the other types
   public static String getTopologyNamesByScope(String scopeString, String cartridgeName) {
      // Replies with "name" (the scope's type name, or "" with no scope), "children" (descendant
      // types of the scope type) and "otherTopologies" (types of the cartridge plus the scope's
      // supertypes); both lists come from TreeSets, so they are sorted, and no name appears in
      // both.
      JSONObject returnObject = new JSONObject();
      String returnObjectName = "name";
      String returnObjectChildren = "children";
      String returnObjectOtherTopologies = "otherTopologies";

      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         TopologyServiceInterface topologyService = (TopologyServiceInterface) req.getSession().getAttribute("topologyservice");
         IQueryService queryService = (IQueryService) req.getSession().getAttribute("queryservice");

         TopologyType topologyType = null;
         // Every type offered is limited to descendants of TopologyObject.
         TopologyType objType = topologyService.getType("TopologyObject");
         Set<TopologyType> descendentOfObject = topologyService.getDescendentTypes(objType);

         if (scopeString != null && !scopeString.trim().equals("")) {
            // If the query service gives no type for the scope, getName throws and the catch block
            // fills in the default keys.
            topologyType = queryService.getScopingTopologyObjectType(scopeString);
            returnObject.put(returnObjectName, topologyType.getName());
         } else {
            returnObject.put(returnObjectName, "");
         }

         TreeSet<String> allTypesForCartridge = new TreeSet<String>();
         TreeSet<String> childrenTypes = new TreeSet<String>();

         //populate allTypesForCartridge here
         Set<TopologyType> allTypes = CollectionFactory.getSet();
         // With a cartridge name, types from that cartridge or from "Core" are kept; without one,
         // only types with no cartridge or the "Core" cartridge are kept.
         if (cartridgeName != null && !cartridgeName.trim().equals("")) {
            for (TopologyType tType : descendentOfObject) {
               if (tType.getCartridgeName() != null && (tType.getCartridgeName().trim().equals(cartridgeName)
                       || tType.getCartridgeName().trim().equals("Core"))) {
                  allTypes.add(tType);
               }
            }
         } else {
            for (TopologyType tType : descendentOfObject) {
               if (tType.getCartridgeName() == null
                       || tType.getCartridgeName().trim().equals("")
                       || tType.getCartridgeName().trim().equals("Core")) {
                  allTypes.add(tType);
               }
            }
         }
         if (allTypes != null) {
            for (TopologyType t : allTypes) {
               allTypesForCartridge.add(t.getName());
            }
         }

         //get the superclass types of the scope of the query
         if (topologyType != null) {
            // Walks up the scope's supertypes adding each name, stopping at TopologyObject, at a
            // null supertype or at a name already listed; e.g. for A extends B extends
            // TopologyObject, B is added and the walk stops.
            SimpleType superType = topologyType.getSuperType();
            while (!superType.getName().equals("TopologyObject")) {
               if (allTypesForCartridge.contains(superType.getName())) {
                  // A name already in the set ends the walk, so any ancestors above it are not
                  // added by this loop.
                  break;
               }

               allTypesForCartridge.add(superType.getName());

               superType = superType.getSuperType();
               if (superType == null) {
                  break;
               }
            }

            //collect the descendent types of the scope type
            Set<TopologyType> children = topologyService.getDescendentTypes(topologyType);
            if (children != null) {
               // Applies the same TopologyObject-descendant filter to the children as to the other
               // types.
               children.retainAll(descendentOfObject);
               for (TopologyType t : children) {
                  childrenTypes.add(t.getName());
               }
            }
            //remove the current type from the children set
            childrenTypes.remove(topologyType.getName());

            //remove children from allTypesForCartridge && the current topologyType
            allTypesForCartridge.removeAll(childrenTypes);
            allTypesForCartridge.remove(topologyType.getName());
         }

         JSONArray childrenArray = new JSONArray();
         childrenArray.addAll(childrenTypes);

         JSONArray otherTypesArray = new JSONArray();
         otherTypesArray.addAll(allTypesForCartridge);

         returnObject.put(returnObjectChildren, childrenArray);
         returnObject.put(returnObjectOtherTopologies, otherTypesArray);
      } catch (Exception e) {
         CAT.debug("error", e);
         // Only missing keys are filled, so a name set before the failure is kept while the lists
         // become empty arrays.
         if (!returnObject.has(returnObjectName)) {
            returnObject.put(returnObjectName, "");
         }
         if (!returnObject.has(returnObjectChildren)) {
            returnObject.put(returnObjectChildren, new JSONArray());
         }
         if (!returnObject.has(returnObjectOtherTopologies)) {
            returnObject.put(returnObjectOtherTopologies, new JSONArray());
         }
      }
      return returnObject.toString();
   }

   //gets props and metrics of a topology type
   public static String getPropertiesAndMetricsByTopologyObject(String topologyName, String instanceId, String propName) {
      // Public form of the helper, which returns a JSONObject so its fields can be built on before
      // the final string conversion.
      JSONObject returnObject = getPropertiesAndMetricsByTopologyObjectHelper(topologyName, instanceId, propName);
      return returnObject.toString();
   }

   /**
    * Echoes topologyName, instanceId and propName (null becomes ""), which are used only to label
    * the reply, then adds the type's "metrics" and "props" lists.
    */
   private static JSONObject getPropertiesAndMetricsByTopologyObjectHelper(String topologyName, String instanceId, String propName) {
      JSONObject returnObject = new JSONObject();
      String returnObjectProps = "props";
      String returnObjectMetrics = "metrics";
      String returnObjectTopologyName = "topologyName";
      String returnObjectInstanceId = "instanceId";
      String returnObjectPropName = "propName";

      returnObject.put(returnObjectTopologyName, topologyName);

      if (instanceId != null) {
         returnObject.put(returnObjectInstanceId, instanceId);
      } else {
         returnObject.put(returnObjectInstanceId, "");
      }

      if (propName != null) {
         returnObject.put(returnObjectPropName, propName);
      } else {
         returnObject.put(returnObjectPropName, "");
      }

      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         TopologyServiceInterface topologyService = (TopologyServiceInterface) req.getSession().getAttribute("topologyservice");

         TopologyType topologyType = topologyService.getType(topologyName);
         // setMetricsAndProps fills in the same object it is given; if the type lookup fails, the
         // catch block supplies empty lists.
         returnObject = setMetricsAndProps(returnObject, topologyType, topologyService);
      } catch (Exception e) {
         CAT.debug("error", e);
         if (!returnObject.has(returnObjectMetrics)) {
            returnObject.put(returnObjectMetrics, new JSONArray());
         }
         if (!returnObject.has(returnObjectProps)) {
            returnObject.put(returnObjectProps, new JSONArray());
         }
         if (!returnObject.has(returnObjectPropName)) {
            returnObject.put(returnObjectPropName, "");
         }
         if (!returnObject.has(returnObjectInstanceId)) {
            returnObject.put(returnObjectInstanceId, "");
         }
      }

      return returnObject;
   }

   /**
    * Props are the names of the type's non-private properties; metrics are the names the topology
    * service reports for it under "Observation"; both are sorted, and the same object is returned.
    */
   private static JSONObject setMetricsAndProps(JSONObject returnObject, TopologyType topologyType, TopologyServiceInterface topologyService) {
      String returnObjectProps = "props";
      String returnObjectMetrics = "metrics";

      TreeSet<String> propsSet = new TreeSet<String>();
      for (Property mProperty : topologyType.getProperties()) {
         if (!mProperty.isPrivate()) {
            propsSet.add(mProperty.getName());
         }
      }
      TreeSet<String> metricsSet = new TreeSet<String>(topologyService.getObservationsByTopologyType(topologyType, "Observation"));
      // A name that is both a property and an observation is listed only under metrics.
      propsSet.removeAll(metricsSet);
      JSONArray metrics = new JSONArray();
      metrics.addAll(metricsSet);
      JSONArray props = new JSONArray();
      props.addAll(propsSet);

      returnObject.put(returnObjectMetrics, metrics);
      returnObject.put(returnObjectProps, props);
      return returnObject;
   }

   /**
    * Runs a query for every object of the type and adds "instances", a list of {instanceName, id}
    * entries sorted by display name; a QueryException goes to the caller, whose catch block
    * supplies an empty list.
    */
   private static JSONObject setObjects(JSONObject returnObject, String topologyName, IQueryService queryService, TopologyServiceInterface topologyService) throws QueryException {
      String returnObjectInstances = "instances";
      String instancesInstanceName = "instanceName";
      String instancesId = "id";

      JSONArray instances = new JSONArray();
      // A TreeSet keeps only one of any elements its comparator reports as equal, so entries the
      // comparator treats as equal collapse into one.
      TreeSet<JSONObject> sortedInstances = new TreeSet<JSONObject>(new JSONObjectComparator(instancesInstanceName));
      IQueryStatement stmt = queryService.createStatement(topologyName);
      // Asks for topology objects in the result, which the loop below reads with
      // getTopologyObjects.
      stmt.setQueryTopologyObjects(true);
      IQueryResult result = queryService.executeStatement(stmt);
      for (TopologyObject obj : result.getTopologyObjects()) {
         JSONObject jObj = new JSONObject();
         jObj.put(instancesInstanceName, topologyService.getDisplayableName(obj, false));
         jObj.put(instancesId, obj.getUniqueId());
         sortedInstances.add(jObj);
      }
      instances.addAll(sortedInstances);
      returnObject.put(returnObjectInstances, instances);
      return returnObject;
   }

   //gets topology type of a property
   public static String getTopologyTypeFromProperty(String topologyName, String propertyName) {
      // Replies with the name of the value type of propertyName on topologyName under
      // "propertyTopology"; a null argument, an unknown type or a missing property leaves the
      // value "".
      JSONObject returnObject = new JSONObject();
      String returnObjectPropertyTopology = "propertyTopology";
      String returnObjectPropName = "propName";
      String returnObjectTopologyName = "topologyName";
      try {
         if (topologyName != null && propertyName != null) {
            returnObject.put(returnObjectTopologyName, topologyName);
            returnObject.put(returnObjectPropName, propertyName);
            HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
            TopologyServiceInterface topologyService = (TopologyServiceInterface) req.getSession().getAttribute("topologyservice");
            TopologyType currentType = topologyService.getType(topologyName);
            String newTopologyName = (((Property) currentType.getProperty(propertyName)).getValueType()).getName();
            returnObject.put(returnObjectPropertyTopology, newTopologyName);
         }
      } catch (Exception e) {
         CAT.debug("error", e);
      }
      // These defaults run after the try block, so all three keys are present in every reply.
      if (!returnObject.has(returnObjectPropertyTopology)) {
         returnObject.put(returnObjectPropertyTopology, "");
      }
      if (!returnObject.has(returnObjectPropName)) {
         returnObject.put(returnObjectPropName, "");
      }
      if (!returnObject.has(returnObjectTopologyName)) {
         returnObject.put(returnObjectTopologyName, "");
      }
      return returnObject.toString();
   }

   public static String getInstancesPropsAndMetricsByTopologyType(String topologyName) {
      JSONObject returnObject = getInstancesPropsAndMetricsByTopologyTypeHelper(topologyName);
      return returnObject.toString();
   }

   /**
    * Same reply as getInstancesPropsAndMetricsByTopologyType plus the trimmed instanceName ("" for
    * null), which is echoed only and not used to filter instances.
    */
   public static String getInstancesPropsAndMetricsByTopologyType2(String topologyName, String instanceName) {
      String returnObjectInstanceName = "instanceName";
      JSONObject returnObject = getInstancesPropsAndMetricsByTopologyTypeHelper(topologyName);
      if (instanceName == null) {
         returnObject.put(returnObjectInstanceName, "");
      } else {
         returnObject.put(returnObjectInstanceName, instanceName.trim());
      }
      return returnObject.toString();
   }

   /**
    * Fills instances first and then metrics and props; if the query throws, metrics and props are
    * never computed and all three become empty arrays, while a null type from getType keeps the
    * instances and only metrics and props are emptied.
    */
   private static JSONObject getInstancesPropsAndMetricsByTopologyTypeHelper(String topologyName) {
      JSONObject returnObject = new JSONObject();
      String returnObjectTopologyName = "topologyName";
      String returnObjectInstances = "instances";
      String returnObjectProps = "props";
      String returnObjectMetrics = "metrics";
      returnObject.put(returnObjectTopologyName, topologyName);
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         IQueryService queryService = (IQueryService) req.getSession().getAttribute("queryservice");
         TopologyServiceInterface topologyService = (TopologyServiceInterface) req.getSession().getAttribute("topologyservice");

         TopologyType topologyType = topologyService.getType(topologyName);
         returnObject = setObjects(returnObject, topologyName, queryService, topologyService);
         returnObject = setMetricsAndProps(returnObject, topologyType, topologyService);
      } catch (Exception e) {
         CAT.debug("error", e);
         if (!returnObject.has(returnObjectInstances)) {
            returnObject.put(returnObjectInstances, new JSONArray());
         }
         if (!returnObject.has(returnObjectMetrics)) {
            returnObject.put(returnObjectMetrics, new JSONArray());
         }
         if (!returnObject.has(returnObjectProps)) {
            returnObject.put(returnObjectProps, new JSONArray());
         }
      }
      return returnObject;
   }

   /**
    * Lighter form that replies with topologyName and the sorted instance list only.
    */
   public static String getInstancesByTopologyType(String topologyName) {
      JSONObject returnObject = new JSONObject();
      String returnObjectInstances = "instances";
      String returnObjectTopologyName = "topologyName";
      returnObject.put(returnObjectTopologyName, topologyName);
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         IQueryService queryService = (IQueryService) req.getSession().getAttribute("queryservice");
         TopologyServiceInterface topologyService = (TopologyServiceInterface) req.getSession().getAttribute("topologyservice");
         returnObject = setObjects(returnObject, topologyName, queryService, topologyService);
      } catch (Exception e) {
         CAT.debug("error", e);
         if (!returnObject.has(returnObjectInstances)) {
            returnObject.put(returnObjectInstances, new JSONArray());
         }
      }
      return returnObject.toString();
   }

   //keys are value object field names
   public static String getInfoContent(int index, String[] keys) {
      // Takes the row at index from the listing dialog's data and, for each key, reads the value
      // through getter reflection, storing it under the part of the key before the first dot,
      // together with "index"; after an error the reply holds only the keys stored before it, and
      // can be {}.
      JSONObject returnObject = new JSONObject();
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         // A dialog state of another type throws ClassCastException here, and the reply is then
         // {}.
         ListingStateInterface state = (ListingStateInterface) req.getSession().getAttribute("#{dialog.data}");
         Object mData = state.getDataArray().getData().get(index);
         for (String fieldName : keys) {
            Object oForField = getObjectForField(fieldName, mData);
            oForField = checkedObject(oForField);
            // E.g. the key "owner.name" is stored under "owner" with the value {"name": ...}; two
            // keys with the same prefix, such as "owner.name" and "owner.id", share one key, so
            // the later one replaces the earlier.
            String settingFieldName = fieldName;
            int dotIndex = fieldName.indexOf(".");
            if (dotIndex != -1) {
               settingFieldName = fieldName.substring(0, dotIndex);
            }
            returnObject.put(settingFieldName, oForField);
         }
         //put the index in this
         returnObject.put("index", index);
      } catch (Exception e) {
         CAT.debug("error in getInfoContent", e);
      }
      return returnObject.toString();
   }

   /**
    * A plain name calls the public no-argument getter get + capitalised name on mData; a dotted
    * name resolves the first part, recurses on the rest and wraps the result, so "a.b.c" gives
    * getB on getA's value wrapped as {"b": {"c": value}}, with "a" added by the caller.
    */
   private static Object getObjectForField(String fieldName, Object mData) {
      int dotIndex = fieldName.indexOf(".");
      if (dotIndex != -1) {
         int dotSecondIndex = fieldName.indexOf(".", dotIndex + 1);
         JSONObject subObject = new JSONObject();
         Object oForField = getObjectForField(fieldName.substring(dotIndex + 1), getObjectForField(fieldName.substring(0, dotIndex), mData));
         String cFieldName = null;
         if (dotSecondIndex == -1) {
            cFieldName = fieldName.substring(dotIndex + 1);
         } else {
            cFieldName = fieldName.substring(dotIndex + 1, dotSecondIndex);
         }
         oForField = checkedObject(oForField);
         subObject.put(cFieldName, oForField);
         return subObject;
      } else {
         try {
            // Locale.ENGLISH keeps the capital letter independent of the server locale, where some
            // locales map 'i' to a dotted capital I.
            String methodName = "get" + (new String(new char[] { fieldName.charAt(0)})).toUpperCase(Locale.ENGLISH) + fieldName.substring(1);
            Method m = mData.getClass().getMethod(methodName, (Class[]) null);
            return m.invoke(mData, (Object[]) null);
         } catch (Exception e) {
            CAT.debug("error in invoking method", e);
            // A missing getter, a null mData or an exception thrown by the getter all yield "", so
            // the field shows as empty instead of failing the whole row.
            return "";
         }
      }
   }

   /**
    * Turns null into "" and any type outside the listed JSON-ready ones into its String.valueOf
    * text, so arbitrary objects reach the JSON as their toString.
    */
   private static Object checkedObject(Object original) {
      if (original == null) {
         return "";
      } else if (original instanceof Boolean
              || original instanceof Byte
              || original instanceof Character
              || original instanceof Double
              || original instanceof Float
              || original instanceof Integer
              || original instanceof Long
              || original instanceof Number
              || original instanceof Short
              || original instanceof String
              || original instanceof List
              || original instanceof Map
              || original instanceof JSONFunction
              || original instanceof JSONObject) {
         return original;
      }
      return String.valueOf(original);

   }

   /**
    * Checks the server's own file system; a relative name resolves against the server process's
    * working directory.
    */
   public static boolean isFileOnServer(String filename) {
      return isFileOnServerHelper(new File(filename));
   }

   private static boolean isFileOnServerHelper(File file) {
      return file.exists();
   }

   public static boolean isDirectory(String filename) {
      return isDirectoryHelper(new File(filename));
   }

   private static boolean isDirectoryHelper(File file) {
      return file.isDirectory();
   }

   /**
    * A missing path returns 0 before the directory test; otherwise 2 for a directory and 1 for
    * anything else that exists.
    */
   public static int getFileStatus(String filename) {
      File mFile = new File(filename);
      if (!isFileOnServerHelper(mFile)) {
         return 0;
      } else if (isDirectoryHelper(mFile)) {
         return 2;
      } else {
         return 1;
      }
   }

   /**
    * Returns url only when name is non-empty and every character is an ASCII letter, digit, space,
    * dot, hyphen or underscore, and "" otherwise; e.g. "my file-1.txt" gives url but "a/b" gives
    * "".
    */
   public static String isValidString(String name, String url) {
      if (name == null || name.length() == 0) {
         return "";
      }
      //only letters, digits, spaces, dots, hyphens and underscores are allowed
      for (int i = 0; i < name.length(); i++) {
         if (name.charAt(i) == ' '
                 || name.charAt(i) == '.'
                 || name.charAt(i) == '-'
                 || name.charAt(i) == '_') {
            continue;
         }
         if (name.charAt(i) >= '0'
                 && name.charAt(i) <= '9') {
            continue;
         }
         if (name.charAt(i) >= 'A'
                 && name.charAt(i) <= 'Z') {
            continue;
         }
         if (name.charAt(i) >= 'a'
                 && name.charAt(i) <= 'z') {
            continue;
         }
         return "";
      }
      return url;
   }

   /**
    * Both failure codes, -1 and -2, give "", so the page only learns whether the name passed.
    */
   public static String isValidDerivationName(String name, String url) {
      if (isValidIdentifierName(name) < 0) {
         return "";
      }
      return url;
   }

   /**
    *
    * @param name the name to check
    * @return -1 if the name is empty or doesn't start with a java identifier
    * start, -2 if there's a character in the name that's not java identifier
    * part, 1 if all is ok
    */
   public static int isValidIdentifierName(String name) {
      // Character.isJavaIdentifierStart accepts letters, '$' and '_', including non-ASCII letters,
      // so this test is wider than isValidString's; e.g. "1abc" gives -1 and "ab c" gives -2.
      if (name == null || name.length() == 0 || !Character.isJavaIdentifierStart(name.charAt(0))) {
         return -1;
      }
      for (int i = 1; i < name.length(); i++) {
         if (!Character.isJavaIdentifierPart(name.charAt(i))) {
            return -2;
         }
      }
      return 1;

   }

   /**
    * Clamps like getIntegerBetweenString but returns the original text when it parses to the same
    * number, so leading zeros survive; e.g. "05" in 0..59 gives "05", "75" gives "59", and "5x"
    * gives "5" because the original does not parse.
    */
   public String getIntegerBetweenString2Digit(String originalString, int min, int max) {
      String finalString = getIntegerBetweenString(originalString, min, max);
      if (!finalString.equals(originalString)) {
         try {
            if (Integer.parseInt(finalString) != Integer.parseInt(originalString)) {
               return finalString;
            }
            return originalString;
         } catch (Exception e) {
            CAT.debug("Originalstring may not have been numeric: " + e, e);
            return finalString;
         }
      }
      return finalString;
   }

   /**
    * Blank or null input gives "", letting the page clear the field; anything else comes back as
    * the clamped number's text.
    */
   public String getIntegerBetweenString(String originalString, int min, int max) {
      if (originalString == null
              || originalString.trim().equals("")) {
         return "";
      }
      return String.valueOf(getIntegerBetween(originalString, min, max));
   }

   /**
    * Keeps the sign and then clamps; text that cannot be parsed counts as 0, so with min 1 it
    * comes back as 1.
    */
   private int getIntegerBetween(String originalString, int min, int max) {
      int fInt = getInteger(originalString, false);
      if (fInt < min) {
         return min;
      } else if (fInt > max) {
         return max;
      } else {
         return fInt;
      }
   }

   /**
    * Negative input is made positive rather than rejected, so "-7" becomes "7".
    */
   public String getPositiveIntegerString(String originalString) {
      if (originalString == null
              || originalString.trim().equals("")) {
         return "";
      }
      return String.valueOf(getInteger(originalString, true));
   }

   /**
    * Parses the whole text, then retries without its last character, so a single stray trailing
    * character is dropped; e.g. "12a" gives 12, "12ab" gives 0, and "99999999999" gives 0 because
    * both tries are outside the int range.
    */
   private int getInteger(String originalString, boolean shouldBePositive) {
      int mIntValue;
      try {
         mIntValue = Integer.parseInt(originalString);
         if (mIntValue >= 0 || !shouldBePositive) {
            return mIntValue;
         } else {
            return -1 * mIntValue;
         }
      } catch (NumberFormatException e) {
         CAT.debug("not an integer: " + e, e);
         int mIntValue1;
         try {
            mIntValue1 = Integer.parseInt(originalString.substring(0, originalString.length() - 1));
            if (mIntValue1 >= 0 || !shouldBePositive) {
               return mIntValue1;
            } else {
               return -1 * mIntValue1;
            }
         } catch (NumberFormatException e2) {
            CAT.debug("not an integer: " + e2, e2);
            return 0;
         }
      }

   }

   /**
    * Invokes the named method on the current dialog state and returns its result.
    *
    * @param cInd
    * @param severityLevel
    * @param methodName
    * @param serviceName
    * @return the method's result, or "{}" on failure
    */
   public String getRuleTableContent(String cInd, int severityLevel, String methodName, String serviceName) {
      // Invokes the first public method named methodName on the dialog state and returns its
      // String result; the arguments are cInd if non-null, severityLevel boxed as an Integer, and
      // the session attribute named serviceName if present, in that order, so the target's
      // parameter list must match the same choice.
      Method method = null;
      Object state = null;
      Object[] params = null;
      try {
         HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();
         HttpSession session = req.getSession();
         state = session.getAttribute("#{dialog.data}");
         Object service = null;
         // A blank serviceName means no service argument is passed.
         if (serviceName != null && !serviceName.trim().equals("")) {
            service = session.getAttribute(serviceName);
         }
         Method methods[] = state.getClass().getMethods();
         // getMethods returns methods in no set order, so with overloads of the same name
         // whichever comes first is used.
         for (Method m : methods) {
            if (m.getName().equals(methodName)) {
               method = m;
               break;
            }
         }
         if (method == null) {
            CAT.debug("No method " + methodName + " found in class " + state.getClass().getCanonicalName());
            return "{}";
         }
         if (service != null) {
            if (cInd != null) {
               params = new Object[]{cInd, severityLevel, service};
            } else {
               params = new Object[]{severityLevel, service};
            }
         } else {
            if (cInd != null) {
               params = new Object[]{cInd, severityLevel};
            } else {
               params = new Object[]{severityLevel};
            }

         }
         // Method.invoke unboxes the Integer for an int parameter; a wrong argument count or a
         // non-String return throws and ends as "{}", while a null return is passed back as null.
         return (String) method.invoke(state, params);

      } catch (Exception e) {
         CAT.debug("Exception trying to invoke method " + (method != null ? method.getName() : methodName) + " on "
                 + state + " with params " + params, e);
      }
      return "{}";
   }
}
