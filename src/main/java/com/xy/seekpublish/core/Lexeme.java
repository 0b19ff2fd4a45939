/*
 * Holds one matched span of the text with its keyword, type and bound parameter strings. Two
 * lexemes are equal exactly when begin and end match. compareTo sorts by begin ascending, puts the
 * longer span first when begins are equal, and returns 0 only for equal spans.
 */
package com.xy.seekpublish.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Lexeme 是分词的单元，由分词器切分出来的词元
 */
public class Lexeme implements Comparable<Lexeme>{
	/**
	 * 记录词元关键词
	 */
	private String keyword;
	/**
	 * 词元类型
	 */
	private int type;
	/**
	 * 绑定的业务id或者是发布号码
	 */
	private List<String> params = new ArrayList<String>();

	/**
	 * 词元起始位移
	 */
	private int begin;
	/**
	 * 词元的结束位移
	 */
	private int end;

	/**
	 * 词元的参数指针
	 */
	private int paramIdx;

	/**
	 * Keyword and type stay unset, and params stays an empty list until the setters are called.
	 */
	public Lexeme(int begin , int end , int paramIdx){
		this.begin = begin;
		this.end = end;
		this.paramIdx = paramIdx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Returns the list itself, so adding to it changes this lexeme.
	 */
	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}

	public int getBegin() {
		return begin;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	/**
	 * 获取词元的参数指针
	 * @return int
	 */
	public int getParamIdx() {
		return paramIdx;
	}

	public void setParamIdx(int paramIdx) {
		this.paramIdx = paramIdx;
	}

	/**
	 * 获取词元长度
	 * @return int
	 */
	public int getLength(){
		// Example: begin 2 and end 5 give 3.
		return this.end - this.begin;
	}


	public boolean equals(Object o){
		if(o == null){
			return false;
		}

		if(this == o){
			return true;
		}

		if(o instanceof Lexeme){
			Lexeme other = (Lexeme)o;
			if(this.begin == other.getBegin()
					&& this.end == other.getEnd()){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}		
	}

	/**
	 * Example: begin 2 and end 5 give 74 + 155 + (10 % 3) * 11 = 240.
	 */
	public int hashCode(){
		// Uses only begin and end, matching equals.
		return (this.begin*37) + (this.end*31) + ((this.begin * this.end) % this.getLength()) * 11;		
	}



	/*
	 * System 自然排序函数，起始相同时较长的词元排在前面
	 */
	public int compareTo(Lexeme o) {
		
		int result = -1;
		
		// Example: (0,4) against (0,2) has an equal begin and a larger end, so it returns -1 and
		// the longer span sorts first.
		if(this.begin < o.getBegin()){
			result = -1;
		}else if(this.begin == o.getBegin()){
			if(this.end < o.getEnd()){
				result = 1;
			}else if(this.end == o.getEnd()){
				result = 0;
			}else{//this.end > o.getEnd()
				result = -1;
			}
			
		}else{//this.begin > o.getBegin()
			result = 1;
		}
		
		return result;
	}
}
