/*
 * Turns raw publish rule rows, grouped by rule-type code, into four lookup maps whose values are
 * JSON text, and later matches that JSON against a message. extractPublish runs extractPublishItem
 * on every row, then combinKeyword, then convertFromDatas. Each stored value may carry "id", a
 * ';'-joined list of publish ids that match on the key alone. It may also carry "c", an array of
 * combination entries {id, in, ex} that need extra in-words or must lack ex-words.
 * parseCombination reads one such value back and appends matching publish ids to a result map
 * keyed by rule-type code.
 */
package com.xy.seekpublish.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormatHandler {
    /**
     * Value written for a keyword that has no rule data of its own, that is, one added only
     * because a combination rule needs it.
     */
    public  static  final String terminal = "#";

    /**
     * Anchored, case-insensitive test for rule_data that begins exactly with {"items":[ and no
     * whitespace; anything else is treated as a plain ';' list.
     */
    private static String jsonRuleDataRegex = "^\\{\"items\":\\[";

    private static  Pattern jsonRuleDataPattern = Pattern.compile(jsonRuleDataRegex,Pattern.CASE_INSENSITIVE);

    public static void extractPublish(Map<String, List<JSONObject>> fromDataMaps,
                                      Map<String, String> keywordData,
                                      Map<String, String> signData,
                                      Map<String, String> receivenumData,
                                      Map<String, String> pubnumData
                                      ) throws JSONException {
        if (fromDataMaps != null && fromDataMaps.size() > 0) {
            // Working maps from key to the JSONObject being built; combineKeys gathers the
            // in-words of non-keyword combination rules.
            Map<String, JSONObject> keywordMap = new HashMap<String, JSONObject>();
            Map<String, JSONObject> signMap = new HashMap<String, JSONObject>();
            Map<String,JSONObject> receivenumMap = new HashMap<String, JSONObject>();
            Map<String,JSONObject> pubnumMap = new HashMap<String, JSONObject>();
            Set<String> combineKeys = new HashSet<String>();
            for(Map.Entry<String,List<JSONObject>> entry : fromDataMaps.entrySet()){
                RuleType ruleType = RuleType.convert(entry.getKey());
                List<JSONObject> items = entry.getValue();
                for(JSONObject item : items) {
                    // ReceiveNum and ReceiveKey rows both land in receivenumMap. Sign and Keyword
                    // pass null for combineKeys, because the code that adds to it is reached only
                    // for PubKey and ReceiveKey rows.
                    switch (ruleType) {
                        case Sign:
                            extractPublishItem(ruleType,item, signMap,null);
                            break;
                        case PubKey:
                            extractPublishItem(ruleType,item, pubnumMap,combineKeys);
                            break;
                        case ReceiveNum:
                            extractPublishItem(ruleType,item, receivenumMap,combineKeys);
                            break;
                        case ReceiveKey:
                            extractPublishItem(ruleType,item, receivenumMap,combineKeys);
                            break;
                        case Keyword:
                            extractPublishItem(ruleType,item, keywordMap,null);
                            break;
                        default:
                            break;
                    }
                }
            }

            // Must run after every row is extracted, so that in-words which already have keyword
            // rules keep their JSON.
            combinKeyword(combineKeys, keywordMap);

            convertFromDatas(keywordData, signData, receivenumData, pubnumData,
                    keywordMap, signMap, receivenumMap, pubnumMap);

        }
    }

    /**
     * Merges one rule row into dataMap. JSON rule data contributes only for Keyword, PubKey and
     * ReceiveKey, because only those set keys; Sign or ReceiveNum rows with JSON data add nothing.
     * Plain data contributes only for Sign and ReceiveNum.
     */
    private static void extractPublishItem(RuleType ruleType,
                                           JSONObject publishItem,
                                           Map<String,JSONObject> dataMap,
                                           Set<String> combineKeys
                                           ) throws JSONException {
        String publishId = publishItem.optString("publish_id");
        String ruleData = publishItem.optString("rule_data");
        if(publishId != null && isNotBlank(ruleData)){
            Matcher matcher = jsonRuleDataPattern.matcher(ruleData);
            if(matcher.find()) {
                JSONObject jsonData = new JSONObject(ruleData);
                JSONArray items = jsonData.optJSONArray("items");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject obj = items.getJSONObject(i);
                        String inwords = obj.optString("inwords");
                        String exwords = obj.optString("exwords");
                        String[] keys = null;
                        // Keys come from inwords for Keyword, pubid for PubKey and num for
                        // ReceiveKey; for example, pubid "g1;g2" files the same rule under both g1
                        // and g2.
                        if (ruleType == RuleType.Keyword && isNotBlank(inwords)) {
                            keys = inwords.split(";");
                        } else if (ruleType == RuleType.PubKey) {
                            String pubids = obj.optString("pubid");
                            if (pubids != null) {
                                keys = pubids.split(";");
                            }
                        } else if (ruleType == RuleType.ReceiveKey) {
                            String num = obj.optString("num");
                            if (num != null) {
                                keys = num.split(";");
                            }
                        }
                        // A row with neither in-words nor ex-words is dropped even if it has keys.
                        if (keys != null && (isNotBlank(inwords) || isNotBlank(exwords))) {
                            for (String key : keys) {
                                JSONObject objParams = dataMap.get(key);
                                if (objParams == null) {
                                    objParams = new JSONObject();
                                    dataMap.put(key, objParams);
                                }
                                // Keyword rows without ex-words match on the word alone and go to
                                // the "id" list; everything else becomes a "c" entry. Keyword
                                // entries omit "in" because the key itself is the in-word.
                                if (ruleType != RuleType.Keyword || isNotBlank(exwords)) {
                                    JSONArray aryParams = objParams.optJSONArray("c");
                                    if (aryParams == null) {
                                        aryParams = new JSONArray();
                                        objParams.put("c", aryParams);
                                    }
                                    // Example: PubKey row p1 with pubid g1, inwords "parcel" and
                                    // exwords "test" appends {"id":"p1","in":"parcel","ex":"test"}
                                    // to g1's "c" array.
                                    JSONObject combine = new JSONObject();
                                    combine.put("id", publishId);
                                    if (ruleType != RuleType.Keyword && isNotBlank(inwords)) {
                                        combine.put("in", inwords);
                                    }
                                    if (isNotBlank(exwords)) {
                                        combine.put("ex", exwords);
                                    }
                                    aryParams.put(combine);
                                } else {
                                    // The first id is stored alone and later ones are joined with
                                    // ';', so keyword "loan" hit by rules p1 and then p2 ends as
                                    // {"id":"p1;p2"}.
                                    String id = objParams.optString("id");
                                    if (id != null && !"".equals(id)) {
                                        id += ";" + publishId;
                                    }
                                    if (id == null || "".equals(id)) {
                                        id = publishId;
                                    }
                                    objParams.put("id", id);
                                }
                            }

                            // Each in-word of a PubKey or ReceiveKey row is recorded so that
                            // combinKeyword can make sure it exists in the keyword data.
                            if (ruleType != RuleType.Keyword && isNotBlank(inwords)) {
                                String[] keyAry = inwords.split(";");
                                for (String key : keyAry) {
                                    combineKeys.add(key);
                                }
                            }

                        }
                    }
                }
            }else if(ruleType == RuleType.Sign || ruleType == RuleType.ReceiveNum){
                // Plain rule data is a ';' list of sign or receive-number keys: rule_data "A;B"
                // with publish_id p9 gives A and B each {"id":"p9"}, extended with ';' when other
                // rules share the key.
                String[] keys = ruleData.split(";");
                for(String key : keys){
                    JSONObject json = dataMap.get(key);
                    if(json == null){
                        json = new JSONObject();
                        dataMap.put(key, json);
                    }
                    String id = json.optString("id");
                    if(isNotBlank(id)){
                        id += ";"+publishId;
                    }
                    if(id == null || "".equals(id)){
                        id = publishId;
                    }
                    json.put("id",id);
                }
            }
        }

    }

    private static void combinKeyword(Set<String> combineKeys,Map<String,JSONObject> keywordMap){
        for(String key : combineKeys){
            // Existing keyword entries are kept; a missing word gets a null value, which
            // convertFromDatas turns into the terminal marker.
            if(keywordMap.get(key) == null){
                keywordMap.put(key,null);
            }
        }
    }

    private static void convertFromDatas(Map<String, String> keywordData,
                                         Map<String, String> signData,
                                         Map<String, String> receivenumData,
                                         Map<String, String> pubnumData,
                                         Map<String, JSONObject> keywordMap,
                                         Map<String, JSONObject> signMap,
                                         Map<String, JSONObject> receivenumMap,
                                         Map<String, JSONObject> pubnumMap) {
        for (Map.Entry<String, JSONObject> entry : keywordMap.entrySet()) {
            // Only keywordMap can hold null values, which come from combinKeyword; the other maps
            // always store a JSONObject created in extractPublishItem.
            keywordData.put(entry.getKey(), entry.getValue() != null ? entry.getValue().toString():terminal);
        }

        for (Map.Entry<String, JSONObject> entry : signMap.entrySet()) {
            signData.put(entry.getKey(), entry.getValue().toString());
        }

        for (Map.Entry<String, JSONObject> entry : receivenumMap.entrySet()) {
            receivenumData.put(entry.getKey(), entry.getValue().toString());
        }

        for (Map.Entry<String, JSONObject> entry : pubnumMap.entrySet()) {
            pubnumData.put(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * Reads one stored value back and records matches in resultMaps. Every id in "id" goes under
     * ruleType's code when ruleType is non-null. Each "c" entry is then checked. For Keyword, its
     * id is added under Keyword unless the text contains one of its ex-words. For other rule types
     * that have a combinRuleType, the branches below decide, and hits go under combinRuleType's
     * code.
     */
    public static void parseCombination(RuleType ruleType,
                                        RuleType combinRuleType,
                                        String text,
                                        String params,
                                        Map<String, List<String>> resultMaps,
                                        List<String> keywords) throws JSONException {
        JSONObject keyParam = new JSONObject(params);
        String ids = keyParam.optString("id");
        if(isNotBlank(ids) && ruleType != null){
            String[] idAry = ids.split(";");
            for(String id : idAry) {
                List<String> pubIds = resultMaps.get(ruleType.getRuleType());
                if (pubIds == null) {
                    pubIds = new ArrayList<String>();
                    resultMaps.put(ruleType.getRuleType(), pubIds);
                }
                pubIds.add(id);
            }
        }
        JSONArray array = keyParam.optJSONArray("c");
        if(array != null){
            for(int i = 0 ; i < array.length() ; i++){
                JSONObject exJson = array.optJSONObject(i);
                String id = exJson.optString("id");
                String keys = exJson.optString("in");
                String exs = exJson.optString("ex");
                String[] keyAry = null;
                if(isNotBlank(keys)){
                    keyAry = keys.split(";");
                }
                String[] exAry = null;
                if(isNotBlank(exs)){
                    exAry = exs.split(";");
                }

                // Example: entry {"id":"p1","ex":"test"} adds p1 for text "loan" but not for "loan
                // test", since ex-words are plain substring checks.
                if(ruleType == RuleType.Keyword && exAry != null){
                    boolean isEx = false;
                    for(String ex : exAry){
                        if(text.contains(ex)){
                            isEx = true;
                            break;
                        }
                    }
                    if(!isEx){
                        List<String> pubIds = resultMaps.get(ruleType.getRuleType());
                        if (pubIds == null) {
                            pubIds = new ArrayList<String>();
                            resultMaps.put(ruleType.getRuleType(), pubIds);
                        }
                        pubIds.add(id);
                    }
                }else if(ruleType != RuleType.Keyword && combinRuleType != null) {
                    // The id is added once for every word in keywords that equals an in-word and
                    // passes the ex check, so keywords ["a","b"] against in "a;b" add the id
                    // twice; keywords must be non-null here.
                    if (keywords.size() > 0 && keyAry != null) {
                        for (String keyword : keywords) {
                            boolean isMatch = false;
                            for (String key : keyAry) {
                                if (keyword.equals(key)) {
                                    isMatch = true;
                                    break;
                                }
                            }
                            if (isMatch) { //匹配上了
                                //判断有没有exwords
                                boolean isEx = false;
                                if (exAry != null) {
                                    for (String ex : exAry) {
                                        if (text.contains(ex)) {
                                            isEx = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isEx) {
                                    List<String> pubIds = resultMaps.get(combinRuleType.getRuleType());
                                    if (pubIds == null) {
                                        pubIds = new ArrayList<String>();
                                        resultMaps.put(combinRuleType.getRuleType(), pubIds);
                                    }
                                    pubIds.add(id);
                                }
                            }
                        }
                    } else if (exAry != null && keyAry == null) {
                        boolean isEx = false;
                        for (String ex : exAry) {
                            if (text.contains(ex)) {
                                isEx = true;
                                break;
                            }
                        }
                        if (!isEx) {
                            List<String> pubIds = resultMaps.get(combinRuleType.getRuleType());
                            if (pubIds == null) {
                                pubIds = new ArrayList<String>();
                                resultMaps.put(combinRuleType.getRuleType(), pubIds);
                            }
                            pubIds.add(id);
                        }
                    }
                }
            }
        }
    }

    public static boolean isBlank(String str){
        // The blank test uses String.trim, so only characters up to U+0020 count as whitespace.
        return str == null || "".equals(str.trim());
    }

    public static boolean isNotBlank(String str){
        return !isBlank(str);
    }

}
