/*
 * Part of the stand-in for the app's server (a replacement for local runs and tests; the real
 * server is not available). Parses the upload records of server-api.md §0.5: records written back
 * to back as prefix + "Key=value,Key=value,..." in a fixed key order, values not escaped.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Records {

    // '#' marks keys written with %d: their value must be an integer (digits normalised to ASCII).
    static final String[] RESPONSE = {"#ResponseID", "#PakID", "#PromptID", "PromptType", "#SessionDefID",
            "SessDefType", "#SessionInstanceNo", "ResponseValue", "#TimeStamp", "#ResponseLapse", "GPSLatitude",
            "GPSLongitude", "#IsSkipped", "#DownloadNo", "#PromptOrder", "#NISInstanceNo", "#UserID", "AppVersion",
            "OSVersion", "#GMTOffset"};
    static final String[] MEDIA = {"#ResponseID", "#MediaID", "MediaType", "MediaPath", "MediaName",
            "MediaExtension", "#MediaCreateDate", "#MediaImportDate", "MediaSource", "#MediaNo"};
    static final String[] SESSION = {"#ResponseID", "#SessionDefID", "SessDefType", "#SessionInstanceNo",
            "#SessionInstanceStartTime", "#SessionInstanceEndTime", "#SessionResponseLapse", "#IsComplete",
            "#DownloadNo", "#NISInstanceNo", "#UserID", "AppVersion", "OSVersion", "#GMTOffset"};
    static final String[] NIS = {"#NISInfoID", "#PakID", "#SessionDefID", "#ScheduleTime", "#DownloadNo",
            "#NISInstanceNo", "#UserID", "AppVersion", "OSVersion", "#GMTOffset", "#DayLightOffset",
            "#InsertTimeStamp", "#TriggerPromptID", "#PushID", "#NotificationStatus"};
    static final String[] REMINDER = {"#SessionReminderID", "#ReminderInstanceNo", "#isResponded",
            "#ScheduleTime", "#NISInstanceNo", "#PakID", "#SessionDefID", "#DownloadNo", "#GMTOffset",
            "#DayLightOffset", "#UserID", "AppVersion", "OSVersion", "#NotificationStatus"};
    static final String[] PUSH = {"#PushID", "#PushInformationID", "#UserID", "#PakID", "#DownloadNo",
            "#SessionDefID", "#PromptID", "Response", "#ResponseTime", "#ResponseTimeOffset", "#ReceiveTime",
            "#ReceiveTimeOffset", "#IsPushReceived"};

    private Records() {
    }

    /**
     * Every record of text that starts with prefix and has exactly keys in order. A value ends at
     * the ",NextKey=" after which the rest of the record still parses, so free text holding commas,
     * '=' or key names is kept whole. The last key is an integer followed by the next record or the
     * end. Parsing stops at the first record that does not fit.
     */
    static List<Map<String, String>> parse(String text, String prefix, String[] keys) {
        List<Map<String, String>> records = new ArrayList<>();
        if (text == null) {
            return records;
        }
        String start = prefix + name(keys[0]) + "=";
        int pos = text.indexOf(start);
        while (pos >= 0 && pos < text.length()) {
            Map<String, String> record = new LinkedHashMap<>();
            int end = parseField(text, pos + prefix.length(), keys, 0, record, start);
            if (end < 0) {
                break;
            }
            records.add(record);
            pos = end;
        }
        return records;
    }

    private static int parseField(String text, int pos, String[] keys, int i, Map<String, String> record, String start) {
        String key = name(keys[i]);
        String tag = (i == 0 ? "" : ",") + key + "=";
        if (!text.startsWith(tag, pos)) {
            return -1;
        }
        int valueStart = pos + tag.length();
        if (i == keys.length - 1) {
            int end = valueStart;
            while (end < text.length() && isNumberChar(text.charAt(end))) {
                end++;
            }
            String value = normalise(text.substring(valueStart, end));
            if (isInteger(value) && (end == text.length() || text.startsWith(start, end))) {
                record.put(key, value);
                return end;
            }
            return -1;
        }
        String nextTag = "," + name(keys[i + 1]) + "=";
        boolean numeric = keys[i].startsWith("#");
        for (int cut = text.indexOf(nextTag, valueStart); cut >= 0; cut = text.indexOf(nextTag, cut + 1)) {
            String value = text.substring(valueStart, cut);
            if (numeric) {
                value = normalise(value);
                if (!isInteger(value)) {
                    return -1;
                }
            }
            record.put(key, value);
            int end = parseField(text, cut, keys, i + 1, record, start);
            if (end >= 0 || numeric) {
                return end;
            }
        }
        record.remove(key);
        return -1;
    }

    private static String name(String key) {
        return key.startsWith("#") ? key.substring(1) : key;
    }

    private static boolean isNumberChar(char c) {
        return Character.isDigit(c) || c == '-' || c == '\u2212' || c == '\u200e' || c == '\u200f' || c == '\u061c';
    }

    /** Locale digits (e.g. Arabic-Indic) and minus signs to ASCII; bidi marks dropped. */
    static String normalise(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isDigit(c)) {
                sb.append((char) ('0' + Character.digit(c, 10)));
            } else if (c == '\u2212') {
                sb.append('-');
            } else if (c != '\u200e' && c != '\u200f' && c != '\u061c') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static boolean isInteger(String value) {
        return value.matches("-?[0-9]+");
    }
}
