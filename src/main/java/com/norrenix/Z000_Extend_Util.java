package com.norrenix;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Helpers that turn an infix formula into an RPN token list.
 */
public class Z000_Extend_Util {

	//文字判定
	public static boolean isAlpha(char c) {
		return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') ;
	}

	//数字判定
	public  static boolean isNumber(char c) {
		// The dot counts as a digit so decimal literals stay one token.
		return ('0' <= c && c <= '9') || c =='.';
	}

	//要素名判定
	public  static boolean isNameElement(char c) {
		// Every character except the operators, brackets, parentheses and comma belongs to a name
		// or number, including spaces; parseFormula drops the spaces around a token.
		return "*/-+[](),".indexOf(c) == -1 ;
	}

	//関数の優先順位決定
	static int level(String priority) {
		// Unary minus binds as tightly as * and /; the comma ranks lowest, so it flushes all
		// operators back to the open parenthesis.
		if (priority.equals(":U-MINUS")) {
			return 3;
		} else if (priority.equals("*") || priority.equals("/")) {
			return 3;
		} else if (priority.equals("+") || priority.equals("-")) {
			return 2;
		} else if (priority.equals(",")){//コンマ
			return 1;
		} else {
			return 0;
		}
	}

	//Reverse polish notation (RPN)パーサ
	public static ArrayList<String> parseFormula(String formula) {
		return parseFormula(formula,false);
	}

	/**
	 * Shunting-yard conversion. When comma_keep is false, commas are dropped from the output.
	 * Variables are written as [n]; a name directly followed by "(" becomes a function emitted as
	 * ":name".
	 */
	public static ArrayList<String> parseFormula(String formula,boolean comma_keep) {
		Stack<String> stack = new Stack<String>();
		ArrayList<String> queue = new ArrayList<String>();

		boolean op_prev_is_operand = false;
		for ( int idx = 0 ; idx < formula.length() ; idx++ ) {
			// a space between tokens is no token, and keeps what the previous token was
			if (formula.charAt(idx) == ' ') continue;
			// The value from the previous token decides whether a "-" is unary.
			boolean op_prev_is_operand_prev = op_prev_is_operand;
			op_prev_is_operand = false;

			StringBuilder op_elements = new StringBuilder();
			boolean op_is_operand = false;
			boolean op_is_function = false;
			char op_element = formula.charAt(idx);
			if (isNameElement(op_element)) {//英数字と判定される場合は続ける（英数字のラスト）
				// Reads the whole name; idx is left on its last character because the for loop
				// advances it.
				while (isNameElement(op_element = formula.charAt(idx))) {//集計
					op_is_operand = true;
					op_elements.append(op_element);//集めて
					if (idx == formula.length() - 1) break;//文字列の終端
					if (!isNameElement(formula.charAt(idx+1))) {//次が文字列の継続でない場合
						if(formula.charAt(idx+1) == '('){
							op_is_function = true;
						}
						break;
					} else {//そうじゃない場合は次へ行く
						idx++;
					}
				}
			} else if (op_element == '[') {//ブラケットの場合
				op_is_operand = true;
				//終端【\]】まで続ける
				while (true){
					op_elements.append(op_element);
					if (op_element == ']'){
						break;
					}
					idx++;
					op_element = formula.charAt(idx);
				} 
			} else {//その他の場合はそのまま
				op_elements.append(op_element);
			}

			String op = op_elements.toString().trim();

			if (op_is_operand) {//Token（文字列要素）が存在する場合
				if (op_is_function){
					stack.push(op);
				} else {
					op_prev_is_operand = true;				
					queue.add(op);
				}
			} else if (op.equals(",")//、もしop要素がコンマ
					||	op.equals("+")
					||	op.equals("-")
					||	op.equals("*")
					||	op.equals("/")
					) {
				// A "-" at the start, or after an operator or "(", is unary.
				if (op_prev_is_operand_prev == false && op.equals("-")) {
					op = ":U-MINUS";//単項マイナス
				}
				//コンマと加減乗除の場合はqueを編集 (a unary minus binds to the operand that
				// follows it, so it pops nothing)
				while ( op.equals(":U-MINUS") == false && stack.isEmpty() == false
						&& stack.peek().equals("(") == false
						&& level(stack.peek()) >= level(op) ) {
					if (comma_keep || stack.peek().equals(",") == false) {
						queue.add(stack.pop());
					} else {
						stack.pop();//コンマを捨てる
					}
				}
				stack.push(op);
			} else if (op.equals("(")) {//そのほかの場合、operationがokakkoなら
				stack.push(op);
			} else if (op.equals(")")) {
				// A closing parenthesis ends an operand, so a "-" right after it is binary.
				op_prev_is_operand = true;
				while (stack.isEmpty() == false && stack.peek().equals("(") == false) {
					if ( comma_keep || stack.peek().equals(",") == false) {
						queue.add(stack.pop());
					} else {
						stack.pop();//コンマを捨てる
					}
				}
				// Drops the matching "(", which is assumed to be on the stack.
				stack.pop();//kakkoを捨てる
				// Only function names start with a name character on the stack; operators, "(" and
				// the unary minus do not.
				if (stack.isEmpty() == false && isNameElement(stack.peek().charAt(0)) && stack.peek().equals(":U-MINUS") == false) {
					queue.add(":" + stack.pop());
				}
			}
		}
		while(stack.isEmpty() == false) {
			String op = stack.pop();
			if (comma_keep || op.equals(",") == false) {
				queue.add(op);
			}
		}
		return queue;
	}	

	//テスト用メイン
	public static void main(String[] args) {
		C004_Util_Debug.println(args[0]);
		C004_Util_Debug.println("  =>");
		ArrayList<String> list = parseFormula(args[0]);
		for (String tmp : list) {
			C004_Util_Debug.print(" " + tmp);
		}
		C004_Util_Debug.println();

		Z001_Extend_RPNProcesser calc = new Z001_Extend_RPNProcesser(list);
		C004_Util_Debug.println("Calc test: "+ calc.calc(new double[]{1,2,3}));
	}
}
