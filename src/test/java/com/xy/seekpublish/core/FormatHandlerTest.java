/*
 * Calls FormatHandler.extractPublish directly with rows shaped like store rows, then checks the
 * strings it writes into four plain maps. assertJson compares parsed JSON with similar, so key
 * order in the written strings does not matter, while assertEquals checks the exact strings.
 */
package com.xy.seekpublish.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FormatHandlerTest {

    private final Map<String, String> keywordData = new HashMap<String, String>();
    private final Map<String, String> signData = new HashMap<String, String>();
    private final Map<String, String> receivenumData = new HashMap<String, String>();
    private final Map<String, String> pubnumData = new HashMap<String, String>();

    private static JSONObject row(String publishId, String ruleData) {
        return new JSONObject().put("publish_id", publishId).put("rule_data", ruleData);
    }

    private void extract(Map<String, List<JSONObject>> fromDataMaps) {
        FormatHandler.extractPublish(fromDataMaps, keywordData, signData, receivenumData, pubnumData);
    }

    private static void assertJson(String expected, String actual) {
        assertTrue(new JSONObject(expected).similar(new JSONObject(actual)), actual);
    }

    @Test
    void ruleDataIsJsonInAnyLetterCaseElseAPlainListForSignAndReceiveNum() {
        extract(Map.of(
                "Sign", List.of(row("7", "A;B"), row("8", "A"), row("9", "{\"ITEMS\":[]}")),
                "ReceiveNum", List.of(row("5", "955")),
                "Keyword", List.of(row("1", "银行"))));
        // The ids of rows sharing a sign are joined with ';' in row order, giving 7;8 for A. Row
        // 9's data is JSON, here with an upper-case ITEMS key, so it is not read as a plain sign
        // list and adds nothing.
        assertEquals(Map.of("A", "{\"id\":\"7;8\"}", "B", "{\"id\":\"7\"}"), signData);
        assertEquals(Map.of("955", "{\"id\":\"5\"}"), receivenumData);
        // Non-JSON data is read as a plain list only for Sign and ReceiveNum, so the Keyword row
        // adds no entry.
        assertEquals(Map.of(), keywordData);
    }

    @Test
    void keywordExWordsMakeACEntryAndInWordsOfCombinedRulesBecomeTerminalKeywords() {
        extract(Map.of(
                "Keyword", List.of(
                        row("1", "{\"items\":[{\"inwords\":\"银行;账单\"}]}"),
                        row("2", "{\"items\":[{\"inwords\":\"信用卡\",\"exwords\":\"广告\"}]}")),
                "PubKey", List.of(row("8", "{\"items\":[{\"pubid\":\"7001\",\"inwords\":\"还款;账单\"}]}"))));
        assertJson("{\"id\":\"1\"}", keywordData.get("银行"));
        // Each in-word of rule 1 gets its own entry carrying the rule's id.
        assertJson("{\"id\":\"1\"}", keywordData.get("账单"));
        // A rule with ex-words is stored under c as a combination with its ex text, not as a plain
        // id.
        assertJson("{\"c\":[{\"id\":\"2\",\"ex\":\"广告\"}]}", keywordData.get("信用卡"));
        // A PubKey in-word becomes a terminal keyword so that segment finds it. 账单 is also a
        // PubKey in-word, yet it keeps rule 1's data above.
        assertEquals(FormatHandler.terminal, keywordData.get("还款"));
        // The PubKey rule is keyed by its pubid and keeps its in-words for the combined check.
        assertJson("{\"c\":[{\"id\":\"8\",\"in\":\"还款;账单\"}]}", pubnumData.get("7001"));
    }
}
