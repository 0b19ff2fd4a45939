// Stand-in for the host SMS app's rule store, which cannot be had: only what seekpublish calls.
// The store is a JSON file named by the system property seekpublish.rules, shaped
// {"Keyword":[{"publish_id":"1","rule_data":"..."}],"Sign":[...],...}, and read on each call.
package cn.com.xy.sms.sdk.datamanagement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManagement {

    /**
     * Returns the rows of each requested type that the store holds; no file gives an empty map.
     */
    public static Map<String, List<JSONObject>> queryRulesByTypes(List<String> types) throws IOException {
        Map<String, List<JSONObject>> rules = new HashMap<String, List<JSONObject>>();
        String file = System.getProperty("seekpublish.rules");
        if (file == null || !Files.isRegularFile(Path.of(file))) {
            return rules;
        }
        JSONObject store = new JSONObject(Files.readString(Path.of(file), StandardCharsets.UTF_8));
        for (String type : types) {
            JSONArray rows = store.optJSONArray(type);
            if (rows != null) {
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (int i = 0; i < rows.length(); i++) {
                    items.add(rows.getJSONObject(i));
                }
                rules.put(type, items);
            }
        }
        return rules;
    }
}
