/*
 * Keeps lexemes in a TreeSet, so ones that compare equal collapse into one, and pollFirst returns
 * them in that order.
 */
package com.xy.seekpublish.core;

import java.util.TreeSet;

/**
 * 按 Lexeme 自身顺序（起始位移升序，起始相同时较长的在前）排列且不重复的词元集合
 */
class QuickSortSet {

	private final TreeSet<Lexeme> lexemes = new TreeSet<Lexeme>();

	void addLexeme(Lexeme lexeme){
		this.lexemes.add(lexeme);
	}

	/**
	 * 取出并移除第一个词元，集合为空时返回 null
	 */
	Lexeme pollFirst(){
		return this.lexemes.pollFirst();
	}
}
