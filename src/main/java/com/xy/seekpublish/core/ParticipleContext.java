/*
 * Matches one message against four static rule dictionaries and collects publish ids per rule
 * type. segment finds the keywords in the text by substring search. parse then hands each found
 * keyword's data, each sign's data, the receiving number's data and each public number's data to
 * FormatHandler.parseCombination, which adds ids to one shared result map. Every such call also
 * gets the full list of found keywords, so a combined rule can check its in-words and ex-words.
 * loadParticiple swaps all four dictionaries, and instances only read them, so a parse after a
 * reload sees the new rules.
 */
package com.xy.seekpublish.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 分词上下文：用关键词词典切分短信文本，再按关键词、签名、接收号码和公号匹配发布规则
 */
public class ParticipleContext {

    /**
     * key -> the JSON string that FormatHandler.extractPublish wrote, or FormatHandler.terminal for
     * a keyword that is only another rule's in-word.
     */
    private static Map<String, String> keywordData = new HashMap<String, String>();
    private static Map<String, String> signData = new HashMap<String, String>();
    private static Map<String, String> receivenumData = new HashMap<String, String>();
    private static Map<String, String> pubnumData = new HashMap<String, String>();

    /**
     * Stays false until the first loadParticiple call, which is all isInitial reports.
     */
    private static boolean initial = false;

    private String text;
    private List<String> signs;
    private String receivenum;
    private List<String> pubnums;

    public ParticipleContext(String text, List<String> signs, String receivenum, List<String> pubnums) {
        this.text = text;
        this.signs = signs;
        this.receivenum = receivenum;
        this.pubnums = pubnums;
    }

    public static boolean isInitial() {
        return initial;
    }

    /**
     * Replaces the four dictionaries.
     */
    public static void loadParticiple(Map<String, String> keywordData,
                                      Map<String, String> signData,
                                      Map<String, String> receivenumData,
                                      Map<String, String> pubnumData) {
        // The maps are held as given, so later changes by the caller show up in later parses.
        ParticipleContext.keywordData = keywordData;
        ParticipleContext.signData = signData;
        ParticipleContext.receivenumData = receivenumData;
        ParticipleContext.pubnumData = pubnumData;
        initial = true;
    }

    /**
     * Returns rule type string -> publish ids.
     */
    public Map<String, List<String>> parse() throws JSONException {
        Map<String, List<String>> resultMaps = new HashMap<String, List<String>>();
        List<Lexeme> lexemes = segment();
        // Holds one entry per kept lexeme, duplicates included, so a keyword found twice appears
        // twice.
        List<String> keywords = new ArrayList<String>();
        for (Lexeme lexeme : lexemes) {
            keywords.add(lexeme.getKeyword());
        }
        for (Lexeme lexeme : lexemes) {
            String params = keywordData.get(lexeme.getKeyword());
            // Terminal keywords add no ids themselves; they are in the dictionary only so segment
            // finds them as in-words for combined rules, such as 还款 for a PubKey rule.
            if (!FormatHandler.terminal.equals(params)) {
                FormatHandler.parseCombination(RuleType.Keyword, null, text, params, resultMaps, keywords);
            }
        }
        // signs must not be null, or the loop throws NullPointerException.
        for (String sign : signs) {
            String params = signData.get(sign);
            if (params != null) {
                FormatHandler.parseCombination(RuleType.Sign, null, text, params, resultMaps, keywords);
            }
        }
        String params = receivenumData.get(receivenum);
        if (params != null) {
            // The receiving number can add ids both as a plain ReceiveNum entry and as a
            // ReceiveKey combination that needs in-words.
            FormatHandler.parseCombination(RuleType.ReceiveNum, RuleType.ReceiveKey, text, params, resultMaps, keywords);
        }
        for (String pubnum : pubnums) {
            params = pubnumData.get(pubnum);
            if (params != null) {
                // A public number only feeds PubKey combinations; it has no plain rule type of its
                // own.
                FormatHandler.parseCombination(null, RuleType.PubKey, text, params, resultMaps, keywords);
            }
        }
        return resultMaps;
    }

    /**
     * Finds every occurrence of every keyword in text, then keeps, in each run of crossing
     * lexemes, those that cross none kept before them.
     */
    private List<Lexeme> segment() {
        AnalyzeContext context = new AnalyzeContext();
        context.setText(text);
        for (String keyword : keywordData.keySet()) {
            // indexOf of an empty string matches at every position, and once begin reaches the
            // text length it keeps returning that length, so without this skip the loop below
            // would never end.
            if (keyword.isEmpty()) {
                continue;
            }
            // Searching again from begin + 1 also finds overlapping and repeated hits; for
            // example, 银行 in 银行和银行 gives lexemes at 0 and 3.
            for (int begin = text.indexOf(keyword); begin >= 0; begin = text.indexOf(keyword, begin + 1)) {
                Lexeme lexeme = new Lexeme(begin, begin + keyword.length(), 0);
                lexeme.setKeyword(keyword);
                context.addLexeme(lexeme);
            }
        }
        QuickSortSet orgLexemes = context.getOrgLexemes();
        LexemePath path = new LexemePath();
        // For abcd with ab, bc and cd, ab opens a path ending at 2. bc (begin 1) joins it but
        // crosses ab, so it is not kept. cd (begin 2) joins as well and is kept, which leaves ab
        // and cd.
        for (Lexeme lexeme = orgLexemes.pollFirst(); lexeme != null; lexeme = orgLexemes.pollFirst()) {
            if (!path.addCrossLexeme(lexeme)) {
                context.addLexemePath(path);
                // A rejected lexeme opens a new path, and the first add to an empty path always
                // succeeds.
                path = new LexemePath();
                path.addCrossLexeme(lexeme);
            }
        }
        // Adds the last open path, which is empty when no keyword occurs in the text.
        context.addLexemePath(path);
        context.cjkToResult();
        return context.getResults();
    }
}
