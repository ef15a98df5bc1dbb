/*
 * Maintains a per-thread stack of ScriptNDC entries. Popping an entry also removes everything
 * pushed above it, and startNDC discards the thread's earlier stack before pushing.
 */
package com.raldaro.nitro.service.scripting;

import java.util.Stack;

public class ScriptNdcUtils {
	
	private static class NDCHolder {
		private Stack<ScriptNDC> mStack = new Stack<ScriptNDC>();
		
		public void push(ScriptNDC ndc) {
			mStack.push(ndc);
		}
		
		public void pop(ScriptNDC sndc) {
			int position;
			// Stack.search gives the 1-based distance from the top, so with A, B, C pushed,
			// popping B pops twice and removes C and B; an entry not on the stack gives -1 and
			// nothing is popped.
			for (position = mStack.search(sndc); 0 < position; position--) {
				mStack.pop();
			}
		}
		
		public ScriptNDC[] getCurrent() {
			ScriptNDC [] result = new ScriptNDC[mStack.size()];
			// The array runs from the bottom entry to the top entry.
			for (int i = 0; i < mStack.size(); i++) {
				result[i] = mStack.get(i);
			}
			return result;
		}
		
		
		
		
	}
	
	private static ThreadLocal<NDCHolder> NDC = new ThreadLocal<NDCHolder>() {
		protected NDCHolder initialValue() {
			return new NDCHolder();
		}
	};
	
	
	static ScriptNDC startNDC(String info) {
		NDC.remove();
		return push(info);
	}
	
	static ScriptNDC push(String info) {
		ScriptNDC sndc = new ScriptNDC(info);
		NDC.get().push(sndc);
		return sndc;

	}
	
	static void pop(ScriptNDC sndc) {
		NDC.get().pop(sndc);
	}
	
	public static ScriptNDC[] getCurrent() {
		return NDC.get().getCurrent();
	}
}
