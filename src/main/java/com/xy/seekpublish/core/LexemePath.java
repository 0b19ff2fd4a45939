package com.xy.seekpublish.core;

/**
 * 词元路径：相互交叉的词元组成一条路径，路径从第一个词元起只保留与已保留词元都不交叉的词元
 */
class LexemePath extends QuickSortSet {

	private int pathBegin = -1;
	//路径中所有词元的最大结束位移
	private int pathEnd = -1;
	//已保留词元的最大结束位移
	private int keptEnd = -1;

	/**
	 * Lexemes must come in Lexeme's order. Returns false, and takes nothing, when the lexeme starts
	 * at or after the path's end and so belongs to a new path.
	 */
	boolean addCrossLexeme(Lexeme lexeme){
		if(this.pathBegin == -1){
			this.pathBegin = lexeme.getBegin();
		}else if(lexeme.getBegin() >= this.pathEnd){
			return false;
		}
		this.pathEnd = Math.max(this.pathEnd, lexeme.getEnd());
		if(lexeme.getBegin() >= this.keptEnd){
			this.keptEnd = lexeme.getEnd();
			this.addLexeme(lexeme);
		}
		return true;
	}

	int getPathBegin(){
		return this.pathBegin;
	}
}
