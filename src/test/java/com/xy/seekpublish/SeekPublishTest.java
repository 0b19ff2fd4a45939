/*
 * Tests SeekPublish end to end through a JSON rules file written to a temporary directory and
 * named by the seekpublish.rules property. load writes the file and calls notifyCallback to reload
 * the rules. write alone changes the file without reloading, and the reload test depends on that
 * difference. seek passes the sign, receiving number and text to seekDatas, wraps pubId in a
 * pubnum object, and sorts every id list so expectations can be written in sorted order. Every
 * test calls load before seeking.
 */
package com.xy.seekpublish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class SeekPublishTest {

    @TempDir
    Path dir;

    /**
     * The property is set on every write because each test gets its own temporary directory.
     */
    private void write(String rules) throws IOException {
        Path file = dir.resolve("rules.json");
        Files.writeString(file, rules);
        System.setProperty("seekpublish.rules", file.toString());
    }

    private void load(String rules) throws IOException {
        write(rules);
        SeekPublish.notifyCallback();
    }

    private static Map<String, List<String>> seek(String text, String sign, String receivenum, String pubId) {
        Map<String, List<String>> result = SeekPublish.seekDatas(null, sign, receivenum, text, null, null,
                new JSONObject().put("pubId", pubId), null, null);
        // Sorting in place needs the returned id lists to be mutable.
        result.values().forEach(Collections::sort);
        return result;
    }

    /**
     * The rules text uses single quotes, which org.json's parser accepts as string delimiters.
     */
    private static final String BANK = """
            {'Keyword': [{'publish_id': '1', 'rule_data': '{"items":[{"inwords":"银行"}]}'}]}
            """;

    @Test
    void notifyCallbackReloadsAChangedRulesFile() throws IOException {
        load(BANK);
        write("""
                {'Keyword': [{'publish_id': '1', 'rule_data': '{"items":[{"inwords":"银行"}]}'},
                             {'publish_id': '2', 'rule_data': '{"items":[{"inwords":"信用卡"}]}'}]}
                """);
        // The file now holds rule 2, but seek still gives only id 1, so rules are read only when
        // notifyCallback runs.
        assertEquals(Map.of("Keyword", List.of("1")), seek("银行信用卡", null, null, null));
        SeekPublish.notifyCallback();
        assertEquals(Map.of("Keyword", List.of("1", "2")), seek("银行信用卡", null, null, null));
    }

    @Test
    void anEmptyStoreOrNoEnvironmentKeepsTheLoadedRules() throws IOException {
        load(BANK);
        // Loading an empty store leaves the earlier rules in place, so 银行 still gives id 1.
        load("{}");
        assertEquals(Map.of("Keyword", List.of("1")), seek("银行", null, null, null));
        IntegrationData.environment = false;
        try {
            // With environment off, the reload keeps the old rules and sign A finds nothing.
            load("{'Sign': [{'publish_id': '3', 'rule_data': 'A'}]}");
            assertEquals(Map.of("Keyword", List.of("1")), seek("银行", "A", null, null));
        } finally {
            // Restored in finally so that later tests are not run with environment off.
            IntegrationData.environment = true;
        }
    }

    @Test
    void keywordsInTheTextGiveTheirIdsUnlessAnExWordStandsThere() throws IOException {
        load("""
                {'Keyword': [{'publish_id': '1', 'rule_data': '{"items":[{"inwords":"银行"}]}'},
                             {'publish_id': '2', 'rule_data': '{"items":[{"inwords":"信用卡","exwords":"广告"}]}'}]}
                """);
        assertEquals(Map.of("Keyword", List.of("1", "2")), seek("银行信用卡", null, null, null));
        // 广告 in the text blocks rule 2 alone; rule 1 has no ex-word and still matches.
        assertEquals(Map.of("Keyword", List.of("1")), seek("银行信用卡广告", null, null, null));
    }

    @Test
    void eachSignIsMatched() throws IOException {
        load("{'Sign': [{'publish_id': '3', 'rule_data': 'A'}, {'publish_id': '4', 'rule_data': 'B'}]}");
        // The sign argument A;B is split on ';' and each part is looked up.
        assertEquals(Map.of("Sign", List.of("3", "4")), seek("text", "A;B", null, null));
    }

    @Test
    void theReceivingNumberIsMatched() throws IOException {
        // A plain ReceiveNum rule lists its numbers separated by ';', so 956 matches.
        load("{'ReceiveNum': [{'publish_id': '5', 'rule_data': '955;956'}]}");
        assertEquals(Map.of("ReceiveNum", List.of("5")), seek("text", null, "956", null));
    }

    @Test
    void aReceiveKeyRuleNeedsAnInWordAndNoExWord() throws IOException {
        load("""
                {'ReceiveNum': [{'publish_id': '5', 'rule_data': '955'}],
                 'ReceiveKey': [{'publish_id': '6', 'rule_data': '{"items":[{"num":"955","inwords":"账单","exwords":"退订"}]}'}]}
                """);
        assertEquals(Map.of("ReceiveNum", List.of("5"), "ReceiveKey", List.of("6")), seek("本月账单", null, "955", null));
        // Without the in-word 账单, only the plain number rule applies.
        assertEquals(Map.of("ReceiveNum", List.of("5")), seek("本月消费", null, "955", null));
        // The ex-word 退订 blocks the ReceiveKey rule even though 账单 is present.
        assertEquals(Map.of("ReceiveNum", List.of("5")), seek("本月账单，退订回T", null, "955", null));
    }

    @Test
    void aPubKeyRuleNeedsAnInWordAndNoExWord() throws IOException {
        load("""
                {'PubKey': [{'publish_id': '7', 'rule_data': '{"items":[{"pubid":"7001","inwords":"还款","exwords":"广告"}]}'}]}
                """);
        assertEquals(Map.of("PubKey", List.of("7")), seek("请还款", null, null, "7001"));
        // The in-word is present, but a different pubId finds no PubKey entry.
        assertEquals(Map.of(), seek("请还款", null, null, "7002"));
        assertEquals(Map.of(), seek("请消费", null, null, "7001"));
        assertEquals(Map.of(), seek("请还款广告", null, null, "7001"));
    }

    @Test
    void aFailureInParseGivesAnEmptyMap() throws IOException {
        load(BANK);
        // A null text makes segment throw while searching for 银行, and seekDatas answers with an
        // empty map.
        assertEquals(Map.of(), seek(null, null, null, null));
    }

    /**
     * The timeout, run in its own thread, ends the test if segmentation never stops.
     */
    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void theSegmenterKeepsNoCrossingKeywordsAndFindsRepeats() throws IOException {
        load("""
                {'Keyword': [{'publish_id': '1', 'rule_data': '{"items":[{"inwords":"银行"}]}'},
                             {'publish_id': '8', 'rule_data': '{"items":[{"inwords":"招商银行"}]}'},
                             {'publish_id': '11', 'rule_data': '{"items":[{"inwords":"ab"}]}'},
                             {'publish_id': '12', 'rule_data': '{"items":[{"inwords":"bc"}]}'},
                             {'publish_id': '13', 'rule_data': '{"items":[{"inwords":"cd"}]}'},
                             {'publish_id': '14', 'rule_data': '{"items":[{"inwords":";x"}]}'}]}
                """);
        // 招商银行 (0 to 4) sorts ahead of 银行 (2 to 4) and crosses it, so only rule 8 is kept.
        assertEquals(Map.of("Keyword", List.of("8")), seek("招商银行", null, null, null));
        // ab and cd are kept and bc, which crosses ab, is dropped. Rule 14's in-word text starts
        // with ';' and no text here contains x, so it adds no id.
        assertEquals(Map.of("Keyword", List.of("11", "13")), seek("abcd", null, null, null));
        // Both occurrences are kept, so id 1 appears once per occurrence.
        assertEquals(Map.of("Keyword", List.of("1", "1")), seek("银行和银行", null, null, null));
    }
}
