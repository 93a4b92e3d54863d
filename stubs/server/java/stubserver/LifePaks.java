/*
 * Part of the stand-in for the app's server (a replacement for local runs and tests; the real
 * server is not available). The LifePaks it serves, read from <data>/paks/*.json.
 *
 * Each file is the "result" object of a pak download (server-api.md §8) plus two server-only keys
 * that are never sent: "_comment" and "SecretCode" (checked for "Semi-Priv" paks). On loading, PakVOs[0] gets PromptTypes
 * (the prompt types used), TotalImage and TotalImageSize, and every type 10 prompt gets
 * RangeLoVal = size of its file in <data>/images and RangeHiVal = 0, so these always match the
 * image files. The text "{server}" in any string is replaced by the server's base URL when sent.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class LifePaks {

    static final String[] ARRAYS = {"PakVOs", "SessionDefVOs", "SessionDefBlokVOs", "BlokVOs", "PromptVOs",
            "OptionVOs", "OptionBranchVOs", "SessDefTimeWindowPatternVOs", "SessDefTimeWindowFixedVOs",
            "NotifSchedPatternVOs", "NotifSchedFixedTimeVOs", "PromptTriggerConditionVOs",
            "PromptTriggerInformationVOs", "TriggerTimedNISScheduleFixedVOs", "TriggerTimedNISScheduleRandomVOs"};

    /** One pak file. */
    static final class Pak {
        final int pakID;
        final String secretCode;
        final JsonObject result;

        Pak(int pakID, String secretCode, JsonObject result) {
            this.pakID = pakID;
            this.secretCode = secretCode;
            this.result = result;
        }

        JsonObject info() {
            return result.getAsJsonArray("PakVOs").get(0).getAsJsonObject();
        }

        List<JsonObject> rows(String array) {
            List<JsonObject> list = new ArrayList<>();
            JsonElement element = result.get(array);
            if (element != null && element.isJsonArray()) {
                for (JsonElement row : element.getAsJsonArray()) {
                    list.add(row.getAsJsonObject());
                }
            }
            return list;
        }

        JsonObject row(String array, String idKey, int id) {
            for (JsonObject row : rows(array)) {
                if (row.get(idKey).getAsInt() == id) {
                    return row;
                }
            }
            return null;
        }
    }

    final Map<Integer, Pak> paks = new LinkedHashMap<>();
    final File imageDir;

    LifePaks(File dataDir) throws IOException {
        imageDir = new File(dataDir, "images");
        File[] files = new File(dataDir, "paks").listFiles((dir, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no pak directory: " + new File(dataDir, "paks"));
        }
        Arrays.sort(files);
        for (File file : files) {
            JsonObject result;
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                result = JsonParser.parseReader(reader).getAsJsonObject();
            }
            for (String array : ARRAYS) {
                if (!result.has(array) || !result.get(array).isJsonArray()) {
                    throw new IOException(file + ": missing array " + array);
                }
            }
            result.remove("_comment");
            JsonElement code = result.remove("SecretCode");
            int pakID = result.getAsJsonArray("PakVOs").get(0).getAsJsonObject().get("PakID").getAsInt();
            Pak pak = new Pak(pakID, code == null || code.isJsonNull() ? "" : code.getAsString(), result);
            complete(pak);
            paks.put(pak.pakID, pak);
        }
    }

    /** Fills the derived PakVOs[0] fields and the image sizes of type 10 prompts. */
    private void complete(Pak pak) {
        Set<Integer> types = new TreeSet<>();
        Map<String, Long> images = new LinkedHashMap<>();
        for (JsonObject prompt : pak.rows("PromptVOs")) {
            int type = prompt.get("PromptType").getAsInt();
            types.add(type);
            JsonElement image = prompt.get("PromptImage");
            if (type == 10 && image != null && !image.isJsonNull() && !image.getAsString().isEmpty()) {
                long size = new File(imageDir, image.getAsString()).length();
                images.put(image.getAsString(), size);
                prompt.addProperty("RangeLoVal", size);
                prompt.addProperty("RangeHiVal", 0);
            }
        }
        StringBuilder list = new StringBuilder();
        for (int type : types) {
            list.append(list.length() == 0 ? "" : ",").append(type);
        }
        long total = 0;
        for (long size : images.values()) {
            total += size;
        }
        JsonObject info = pak.info();
        info.addProperty("PromptTypes", list.toString());
        info.addProperty("TotalImage", images.size());
        info.addProperty("TotalImageSize", total);
    }

    /** The pak list items (PakItem fields + PakRichDescription). */
    JsonArray list() {
        JsonArray list = new JsonArray();
        for (Pak pak : paks.values()) {
            list.add(pak.info().deepCopy());
        }
        return list;
    }

    /**
     * syncLifePakInfo result for the given paks. SessionDef dates are sent as the app stores them
     * after a download (minus the device offset when > 0); the other dates are stored unchanged.
     */
    JsonObject sync(Set<Integer> pakIDs, int timeOffset) {
        JsonArray sessionDefs = new JsonArray();
        JsonArray fixedTimes = new JsonArray();
        JsonArray windows = new JsonArray();
        for (int pakID : pakIDs) {
            Pak pak = paks.get(pakID);
            if (pak == null) {
                continue;
            }
            for (JsonObject row : pak.rows("SessionDefVOs")) {
                JsonObject out = new JsonObject();
                out.add("SessionDefID", row.get("SessionDefID"));
                int start = row.get("StartDate").getAsInt();
                int end = row.get("EndDate").getAsInt();
                out.addProperty("StartDate", start > 0 ? start - timeOffset : start);
                out.addProperty("EndDate", end > 0 ? end - timeOffset : end);
                sessionDefs.add(out);
            }
            for (JsonObject row : pak.rows("NotifSchedFixedTimeVOs")) {
                JsonObject out = new JsonObject();
                out.add("NSFixedTimeID", row.get("NSFixedTimeID"));
                out.add("NSFDateTime", row.get("NSFDateTime"));
                fixedTimes.add(out);
            }
            for (JsonObject row : pak.rows("SessDefTimeWindowFixedVOs")) {
                JsonObject out = new JsonObject();
                out.add("SessDefTWFID", row.get("SessDefTWFID"));
                out.add("NSTWFDate", row.get("NSTWFDate"));
                windows.add(out);
            }
        }
        JsonObject result = new JsonObject();
        result.add("SessionDef", sessionDefs);
        result.add("NotifSchedFixedTime", fixedTimes);
        result.add("SessDefTimeWindowFixed", windows);
        return result;
    }

    /**
     * The SessionDefID of the first push trigger (PromptTriggerInformation with TriggerYokeUser 1)
     * of this prompt whose conditions hold for the response, or 0. As in the app, the response of a
     * prompt of type 4 or 8 is an OptionID that stands for its OptionVal.
     */
    int pushTriggeredSession(int pakID, int promptID, String response) {
        Pak pak = paks.get(pakID);
        if (pak == null || response == null) {
            return 0;
        }
        JsonObject prompt = pak.row("PromptVOs", "PromptID", promptID);
        Integer value = toInt(response);
        if (prompt == null || value == null) {
            return 0;
        }
        int type = prompt.get("PromptType").getAsInt();
        if (type == 4 || type == 8) {
            JsonObject option = pak.row("OptionVOs", "OptionID", value);
            if (option != null && option.get("PromptID").getAsInt() == promptID) {
                value = option.get("OptionVal").getAsInt();
            }
        }
        for (JsonObject info : pak.rows("PromptTriggerInformationVOs")) {
            if (info.get("PromptID").getAsInt() != promptID || info.get("TriggerYokeUser").getAsInt() != 1) {
                continue;
            }
            int infoID = info.get("PromptTriggerInformationID").getAsInt();
            for (JsonObject condition : pak.rows("PromptTriggerConditionVOs")) {
                if (condition.get("PromptTriggerInformationID").getAsInt() == infoID
                        && holds(condition.get("TriggerCondition").getAsInt(), value,
                        condition.get("ValueFrom").getAsInt(), condition.get("ValueTo").getAsInt())) {
                    return info.get("SessionDefID").getAsInt();
                }
            }
        }
        return 0;
    }

    private static boolean holds(int condition, int value, int from, int to) {
        switch (condition) {
            case 1: return value == from;
            case 2: return value < from;
            case 3: return value <= from;
            case 4: return value > from;
            case 5: return value >= from;
            case 6: return value >= from && value <= to;
            default: return false;
        }
    }

    private static Integer toInt(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }
}
