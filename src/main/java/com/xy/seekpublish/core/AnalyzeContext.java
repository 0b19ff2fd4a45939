/*
 * Holds per-analysis state: raw lexemes in a QuickSortSet, chosen lexeme paths keyed by start
 * offset, and the flattened result list that cjkToResult fills.
 */
package com.xy.seekpublish.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分词器上下文状态
 */
class AnalyzeContext{

	//存储原始的词素
	private QuickSortSet orgLexemes = new QuickSortSet();
    //记录词元链（路径）map
	private Map<Integer , LexemePath> pathMap = new HashMap<Integer, LexemePath>();
	/**
	 * 最终分词结果集
	 */
	private List<Lexeme> results = new ArrayList<Lexeme>();
	private String text;

	public AnalyzeContext(){
	}
	
	void addLexeme(Lexeme lexeme){
		this.orgLexemes.addLexeme(lexeme);
	}
	
	void addLexemePath(LexemePath path){
		if(path != null){
			// Keyed by path start, so a later path with the same begin replaces the earlier one.
			this.pathMap.put(path.getPathBegin(), path);
		}
	}
	
	QuickSortSet getOrgLexemes(){
		return this.orgLexemes;
	}

	/**
	 * cjk词元转换为  Lexeme链结果
	 */
	void cjkToResult(){
		//CJK词元输出
		Lexeme l = null;
		// Paths come out in HashMap order, not necessarily text order, and results keep growing
		// across calls because only pathMap is cleared.
		for(LexemePath lp:this.pathMap.values()){
			//排歧义后的最终Lexeme链
			l = lp.pollFirst();
			while(l != null){
				this.results.add(l);
				//将最终Lexeme链添加到结果集
				l = lp.pollFirst();
			}
		}
		//清空路径map
		this.pathMap.clear();
	}
	
	List<Lexeme> getResults(){
		return results;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
