package com.dralatec.traceback.attribution;

import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal class for helper JSON operations
 */
public final class JsonHelper {

    /**
     * Creates a safe copy of a JSON object so it can be modified without effecting the original
     * The returned object is always valid and returns an empty object if null was passed in
     *
     * @param value optional JSON object to copy
     * @return JSONObject copy
     */
    public static JSONObject copy(JSONObject value)
  {
    return copyStripped(value, false);
  }

  /**
   * Creates a safe copy of a JSON object so it can be modified without effecting the original,
   * optionally stripping the metadata key
   * @param value optional JSON object to copy
   * @param stripMetadata to optionally strip metadata
   * @return JSONObject copy
   */
  public static JSONObject copyStripped(JSONObject value, boolean stripMetadata)
  {
    try {
      if (value == null) {
        return new JSONObject();
      } else {
        JSONObject jCopy = new JSONObject(value.toString());

        if(stripMetadata) {
          jCopy.remove(StringDecoder.metadataKey);
        }

        return jCopy;
      }
    } catch (JSONException e) {
      return new JSONObject();
    }
  }

  /**
   * * Merge two JSON objects
   * @param dest destination JSON object to merge into
   * @param source optional source JSON object
   * @return merged JSONObject
   */
  public static JSONObject merge(JSONObject dest, JSONObject source)
  {
    return mergeFiltered(dest, source, false);
  }

  /**
   * Merge two JSON objects, optionally filtering out the metadata key
   * @param dest destination JSON object to merge into
   * @param source optional source JSON object; if null, dest is returned unchanged
   * @param stripMetadata flag to optionally strip the metadata key
   * @return merged JSONObject
   */
  public static JSONObject mergeFiltered(JSONObject dest, JSONObject source, boolean stripMetadata)
  {
    if (source != null) {
      Iterator sourceIt = source.keys();

      while (sourceIt.hasNext())
      {
        String key = (String)sourceIt.next();
        try
        {
          dest.put(key, source.get(key));
        }
        catch (JSONException e)
        {
          LogUtils.LogError(decipher(16, "", (byte) 3).intern(), decipher(19, "", (byte) 79).intern(), e);
        }
      }

      if(stripMetadata) {
        dest.remove(StringDecoder.metadataKey);
      }
    }

    return dest;
  }

  /**
   * Internal helper method to convert JSONArray to List
   * @param array JSONArray to convert
   * @param <T> return type of the List
   * @return List
   */
  public static <T> List<T> toList(JSONArray array)
  {
    List<T> list = new ArrayList();
    if (array != null)
    {
      for (int i = 0; i < array.length(); i++)
      {
        Object t = array.opt(i);
        if (t != null) {
          list.add((T) t);
        }
      }
    }
    return list;
  }
  /**
   * Internal helper method to read a JSONArray field as a List of Strings
   * @param dataObj JSONObject holding the array
   * @param key name of the array field
   * @param defaultValue value returned when the field is not an array
   * @return List of strings, or defaultValue if the field is missing or not an array
   */
  public static List<String> getStringList(JSONObject dataObj, String key, List<String> defaultValue)
  {
    JSONArray jArray = dataObj.optJSONArray(key);
    if (jArray != null) {
      defaultValue = toList(jArray);
    }

    return defaultValue;
  }

  /**
   * Truncate all string fields in the JSONObject to the given maximum length
   * @param json JSON object to process
   * @param maxLength the maximum allowed length per field
   */
  public static void truncateStrings(JSONObject json, int maxLength) {
    try {
      JSONArray names = json.names();
      if (names == null) return;

      for (int i = 0; i < names.length(); i++) {
        String name = names.optString(i);
        String value = truncateValue(json.opt(name), maxLength);
        if (value != null) {
          // empty strings are removed from the object
          if (value.equals("")) {
            value = null;
          }
          json.put(name, value);
        }
      }
    } catch (JSONException e) {
      LogUtils.LogError(decipher(16, "", (byte) 3).intern(), decipher(21, "", (byte) 100).intern(), e);
    }
  }

  /**
   * Truncate all string elements in the JSONArray to the given maximum length
   * @param array JSON array to process
   * @param maxLength the maximum allowed length per element
   */
  private static void truncateArray(JSONArray array, int maxLength) throws JSONException {
    for (int i = 0; i < array.length(); i++) {
      String value = truncateValue(array.opt(i), maxLength);
      if (value != null) {
        array.put(i, value);
      }
    }
  }

  /**
   * Truncate a value; nested objects and arrays are processed in place
   * @param value to truncate
   * @param maxLength the maximum allowed length to truncate to
   * @return the possibly truncated string, or null if the value is not a string
   */
  private static String truncateValue(Object value, int maxLength) throws JSONException
  {
    if (value instanceof JSONObject) {
      // recursively fix nested JSON objects
      truncateStrings((JSONObject) value, maxLength);
    } else if (value instanceof JSONArray) {
      // recursively fix arrays
      truncateArray((JSONArray) value, maxLength);
    } else if (value instanceof String) {
      // trim string
      String string = (String) value;
      if (string.length() > maxLength) {
        return string.substring(0, maxLength) + decipher(14, "", (byte) 123).intern();
      }
      else {
        return string;
      }
    }
    return null;
  }

  /**
   * Internal helper method to convert JSONObject to Map of Strings
   * @param jObj JSONObject to convert
   * @return Map of Strings created from the JSON Object, or null if a value is not a string
   */
  public static Map<String, String> toStringMap(JSONObject jObj)
  {
    Map<String, String> map = new HashMap();
    try
    {
      Iterator it = jObj.keys();
      while (it.hasNext())
      {
        String key = (String) it.next();
        map.put(key, jObj.getString(key));
      }
      return map;
    }
    catch (JSONException e) {}
    return null;
  }

  /**
   * Creates an entry object for a touch, or -1 for each of its values when
   * time is negative (no touch seen yet)
   * @param x screen x of the touch
   * @param y screen y of the touch
   * @param time wall-clock time of the touch
   * @param duration duration of the touch in milliseconds
   * @return JSONObject containing the entry
   */
  public static JSONObject createEntry(int x, int y, long time, long duration)
  {
    JSONObject obj = new JSONObject();

    if (time <= -1L)
    {
      try
      {
        obj.put(decipher(1, "", (byte) 113).intern(), -1);
        obj.put(decipher(1, "", (byte) 84).intern(), -1);
        obj.put(decipher(1, "", (byte) 11).intern(), -1);
        obj.put(decipher(1, "", (byte) 40).intern(), -1);
      }
      catch (JSONException e)
      {
        LogUtils.LogError(decipher(16, "", (byte) 3).intern(), decipher(29, "", (byte) 25).intern(), e);
      }
    }
    else {
      try
      {
        obj.put(decipher(1, "", (byte) 113).intern(), x);
        obj.put(decipher(1, "", (byte) 84).intern(), y);
        obj.put(decipher(1, "", (byte) 11).intern(), time);
        obj.put(decipher(1, "", (byte) 40).intern(), duration);
      }
      catch (JSONException e)
      {
        LogUtils.LogError(decipher(16, "", (byte) 3).intern(), decipher(29, "", (byte) 25).intern(), e);
      }
    }
    return obj;
  }

  /**
   * Matches text against an array of expressions
   * @param text to match
   * @param expressions JSONArray of regular expressions to match. If null match always returns
   *                    false.
   * @return true if text matched one of the expressions
   */
  public static boolean matchesAny(String text, JSONArray expressions) {
    if (text == null || expressions == null) return false;

    for (int k = 0; k < expressions.length(); k++) {
      String expression = expressions.optString(k);
      if (text.matches(expression)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Retrieves the first existing key in an array of keys from a JSONObject
   * @param data JSONObject to check for keys
   * @param keys JSONArray of keys with a priority order where the first has the highest priority
   * @return the first key in the list of keys that exists in the data
   */
  public static String firstExistingKey(JSONObject data, JSONArray keys) {
    if (data == null || keys == null) return null;

    for (int k = 0; k < keys.length(); k++) {
      String key = keys.optString(k);
      if (data.has(key)) return key;
    }
    return null;
  }

    private static char marker = (char)6;

    private static char[] table = new char[0];

    // Decodes a string by character pairs over a grid of width marker; an odd last character is only shifted
    private static String decipher(int length, String encoded, byte offset) {
        char[] input = (encoded != null) ? encoded.toCharArray() : null;
        char[] alphabet = table;
        char width = marker;
        char[] output = new char[length];

        if (length % 2 != 0) {
            length--;
            output[length] = (char) (input[length] - offset);
        }

        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = input[i];
                char second = input[i + 1];
                if (first == second) {
                    output[i] = (char) (first - offset);
                    output[i + 1] = (char) (second - offset);
                } else {
                    int firstRow = IntMath.divide(first, width);
                    int firstCol = IntMath.remainder(first, width);
                    int secondRow = IntMath.divide(second, width);
                    int secondCol = IntMath.remainder(second, width);
                    if (firstCol == secondCol) {
                        int shiftedFirstRow = IntMath.wrapDecrement(firstRow, width);
                        int shiftedSecondRow = IntMath.wrapDecrement(secondRow, width);
                        output[i] = alphabet[IntMath.multiplyAdd(shiftedFirstRow, firstCol, width)];
                        output[i + 1] = alphabet[IntMath.multiplyAdd(shiftedSecondRow, secondCol, width)];
                    } else if (firstRow == secondRow) {
                        int shiftedFirstCol = IntMath.wrapDecrement(firstCol, width);
                        int shiftedSecondCol = IntMath.wrapDecrement(secondCol, width);
                        output[i] = alphabet[IntMath.multiplyAdd(firstRow, shiftedFirstCol, width)];
                        output[i + 1] = alphabet[IntMath.multiplyAdd(secondRow, shiftedSecondCol, width)];
                    } else {
                        output[i] = alphabet[IntMath.multiplyAdd(firstRow, secondCol, width)];
                        output[i + 1] = alphabet[IntMath.multiplyAdd(secondRow, firstCol, width)];
                    }
                }
            }
        }

        return new String(output);
    }
}
