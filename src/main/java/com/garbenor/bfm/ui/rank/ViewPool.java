/*
 * A stack-backed view pool: get returns the last view that was put, or null when the pool is
 * empty.
 */
package com.garbenor.bfm.ui.rank;

import android.view.View;

import java.util.Stack;

class ViewPool<T extends View> {
	
	Stack<T> stack = new Stack<T>();
	
	T get(){
		return stack.size()>0?stack.pop():null;
	}
	
	void put(T object){
		stack.push(object);
	}
	
	void clear(){
		stack.clear();
	}
	
}
