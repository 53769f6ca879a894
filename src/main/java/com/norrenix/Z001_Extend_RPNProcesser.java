/*
 * Compiles a token list in reverse Polish order into an array of typed instructions and evaluates
 * it against an argument array on a preallocated stack. The constructor classifies each word as a
 * binary operator, an [n] argument reference, a :function or a numeric literal, and sizes the
 * stack from the running depth. calc then walks the instructions once per call, reuses that stack
 * and returns its bottom entry. calc_in_tinyImplement evaluates a token list directly with named
 * values, and tinyOptimize rewrites a token list to fold constants and identities.
 */
package com.norrenix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class Z001_Extend_RPNProcesser {

	static final byte IMMDIATE_VALUE = 0 ;
	static final byte REFER_VARIABLE = 1 ;
	static final byte OPER_BINARY_PLUS = 2 ;
	static final byte OPER_BINARY_MINUS= 3 ;
	static final byte OPER_BINARY_MUL = 4 ;
	static final byte OPER_BINARY_DIV = 5 ;
	static final byte BUILT_IN_FUNCTION = 6 ;
	static final byte FUNC_DIST_SINE = 0 ;
	static final byte FUNC_SAW = 1 ;
	static final byte FUNC_U_MINUS = 2 ;

	/**
	 * One compiled word: operation picks the calc case, sub holds the argument index or the
	 * function code, and immidiate holds the literal value.
	 */
	class RPNWord {

		byte operation ;

		byte sub ;

		double immidiate ;
	}

	private final RPNWord[] instraction ;

	/**
	 * Reused across calc calls; its length is the peak depth the constructor counted.
	 */
	double[] stack ;

	public Z001_Extend_RPNProcesser(List<String> rpncode) {
		System.out.println("<<RPN>>");
		for(String rpnword : rpncode){
			System.out.print(" "+rpnword);
		}
		System.out.println();

		int idx=0 ;
		// depth follows the stack pointer calc will have after each word: literals and references
		// add one, while binary operators and dist_sin remove one.
		int depth = 1 ;
		int maxDepth = 1 ;
		this.instraction = new RPNWord[rpncode.size()] ;

		for (String rpnword : rpncode) {
			RPNWord inst_ent = new RPNWord() ;
			instraction[idx++] = inst_ent ;

			char c0 = rpnword.charAt(0) ;
			if ("+-*/".indexOf(c0) != -1 && rpnword.length() == 1) {
				if (c0 == '+') {

					inst_ent.operation = OPER_BINARY_PLUS ;
					depth-- ;
				} else if (c0 == '-') {

					inst_ent.operation = OPER_BINARY_MINUS ;
					depth-- ;
				} else if (c0 == '*') {

					inst_ent.operation = OPER_BINARY_MUL ;
					depth-- ;
				} else if (c0 == '/') {

					inst_ent.operation = OPER_BINARY_DIV ;
					depth-- ;
				}
			} else if (c0 == '[') {

				inst_ent.operation = REFER_VARIABLE ;
				// The digits between the brackets become the args index, so [2] reads args[2].
				inst_ent.sub = (byte)Integer.parseInt(rpnword.substring(1, rpnword.length() - 1)) ;
				depth++ ;
			} else if (c0 == ':') {

				inst_ent.operation = BUILT_IN_FUNCTION ;  
				// none of those below: calc's default branch, which leaves the stack and the depth
				inst_ent.sub = -1 ;
				if (rpnword.equals(":dist_sin") || rpnword.equals(":sin_dist")) {

					inst_ent.sub = FUNC_DIST_SINE ;
					depth-- ;
				}if(rpnword.equals(":saw")){
					System.out.println("//saw//");
					// saw takes one argument and returns one, so the depth stays.
					inst_ent.sub = FUNC_SAW ;
				}
				if (rpnword.equals(":U-MINUS")) {
					// negates the value on top, so the depth stays
					inst_ent.sub = FUNC_U_MINUS ;
				}
			} else {

				inst_ent.operation = IMMDIATE_VALUE ;
				// Any other word must parse as a double, or the constructor throws
				// NumberFormatException.
				inst_ent.immidiate = Double.parseDouble(rpnword) ;
				depth++ ;
			}

			if (depth > maxDepth) {
				maxDepth = depth ;
			}
		}

		this.stack = new double[maxDepth] ;
	}

	/**
	 * Pops the right operand first, so for "[0] 2 -" with args {5} it pushes 5, pushes 2, then
	 * stores 5 - 2 = 3 in stack[0], which is returned.
	 */
	public double calc(double[] args) {
		int sp = 0 ;

		for (int pc=0; pc < instraction.length; pc++) {
			double tmp0 ;
			double tmp1 ;

			switch (instraction[pc].operation) {
			case IMMDIATE_VALUE:
				stack[sp++] = instraction[pc].immidiate ;
				break ;
			case REFER_VARIABLE:
				stack[sp++] = args[instraction[pc].sub] ;
				break ;
			case  OPER_BINARY_PLUS:
				tmp0 = stack[--sp] ;
				tmp1 = stack[--sp] ;
				stack[sp++] = tmp1 + tmp0 ;
				break ;
			case  OPER_BINARY_MINUS:
				tmp0 = stack[--sp] ;
				tmp1 = stack[--sp] ;
				stack[sp++] = tmp1 - tmp0 ;
				break ;
			case  OPER_BINARY_MUL:
				tmp0 = stack[--sp] ;
				tmp1 = stack[--sp] ;
				stack[sp++] = tmp1 * tmp0 ;
				break ;
			case  OPER_BINARY_DIV:
				tmp0 = stack[--sp] ;
				tmp1 = stack[--sp] ;
				stack[sp++] = tmp1 / tmp0 ;
				break ;
			case BUILT_IN_FUNCTION:

				switch (instraction[pc].sub) {
				default:
					break ;
				case  FUNC_SAW:
					tmp0 = stack[--sp] ;
					stack[sp++] = built_in_saw(tmp0) ;
					break ;
				case FUNC_U_MINUS:
					stack[sp - 1] = -stack[sp - 1] ;
					break ;
				case FUNC_DIST_SINE:
					tmp0 = stack[--sp] ;
					tmp1 = stack[--sp] ;
					// The lower entry is the border and the top entry is the angle, matching
					// built_in_dist_sin(border, angle).
					stack[sp++] = built_in_dist_sin(tmp1, tmp0) ;
					break ;
				}
				break ;
			}
		}

		return this.stack[0] ;
	}

	/**
	 * Uses a fixed 100-entry stack. Each [n] reference pushes 1.0 whatever its index, and any
	 * other non-numeric word is looked up in let_map and parsed. Any exception is printed and the
	 * method returns -1.
	 */
	public static double calc_in_tinyImplement(ArrayList<String> parsedECECode ,HashMap<String,String> let_map,double[] argument) {
		double[] result=new double[100];
		int s_ptr = 0;
		try{
			for (String op: parsedECECode){	
				char op0 = op.charAt(0);
				if (op0 == '+'){
					result[s_ptr-2]=result[s_ptr-2]+result[s_ptr-1];
					s_ptr--;
				} else if (op0 == '-' && op.length() == 1){
					result[s_ptr-2]=result[s_ptr-2]-result[s_ptr-1];
					s_ptr--;
				} else if (op0 == '*'){
					result[s_ptr-2]=result[s_ptr-2]*result[s_ptr-1];
					s_ptr--;
				} else if (op0 == '/'){
					result[s_ptr-2]=result[s_ptr-2]/result[s_ptr-1];
					s_ptr--;
				} else if (Z000_Extend_Util.isNumber(op0) || op0 == '-'){
					// a negative value that the resolved formula put in place of its name
					result[s_ptr]=Double.parseDouble(op);s_ptr++;
				} else if (op0 == '['){
					result[s_ptr]=1.0;s_ptr++;
				}else{
					try{
						result[s_ptr]=Double.parseDouble(let_map.get(op));s_ptr++;
					}catch(Exception e){
						C004_Util_Debug.println("[DEBUG] op is "+op);
						throw e;
					}
				}
			}
		}catch(Exception e){
			C004_Util_Debug.println("DEBUG in Calc");
			C004_Util_Debug.println("trace start");
			e.printStackTrace();
			C004_Util_Debug.println("trace end");
			return -1;
		}
		return result[0] ;
	}
	/**
	 * Folds constant subexpressions and drops additions of 0 and multiplications or divisions by
	 * 1. Each stack entry is one whole subexpression, so an operator that ends one is never taken
	 * for an operand; a function takes its arguments with it (:saw and :U-MINUS one, others two).
	 */
	static ArrayList<String> tinyOptimize(ArrayList<String> queue){

		Stack<ArrayList<String>> s = new Stack<ArrayList<String>>();
		ArrayList<String> q = new ArrayList<String>();
		try{
			for (String op: queue){	
				char op0 = op.charAt(0);
				if ("+-*/".indexOf(op0) != -1 && op.length() == 1){
					ArrayList<String> ex1=s.pop();
					ArrayList<String> ex2=s.pop();
					// Only a one-word subexpression can be a constant; a longer one gives an empty
					// string, which fails parseDouble.
					String op1=ex1.size() == 1 ? ex1.get(0) : "";
					String op2=ex2.size() == 1 ? ex2.get(0) : "";
					double op1_i=0,op2_i=0;
					boolean op1_b=false,op2_b=false;
					try{
						op1_i=Double.parseDouble(op1);op1_b=true;
					}catch(NumberFormatException e){
					}
					try{
						op2_i=Double.parseDouble(op2);op2_b=true;
					}catch(NumberFormatException e){
					}
					// For "2 3 *" both sides parse, so the entry becomes "6.0".
					if ( op1_b == true && op2_b == true ) {
						//計算
						double result=0;
						if (op0 == '+'){
							result=op2_i+op1_i;
						} else if (op0 == '-'){
							result=op2_i-op1_i;
						} else if (op0 == '*'){
							result=op2_i*op1_i;
						} else if (op0 == '/'){
							result=op2_i/op1_i;
						}
						//統合計算結果を詰める
						s.push(new ArrayList<String>(List.of(""+result)));
					} else if (op2_b && ( op0 == '+' && op2_i == 0 || op0 == '*' && op2_i == 1 )) {
						// left constant value; a left 0 is an identity only for +, as 0 - x is not x.
						s.push(ex1);
					} else if (op1_b && ( (op0 == '+' || op0 == '-') && op1_i == 0 || (op0 == '*' || op0 == '/') && op1_i == 1 )) {
						// right constant value
						s.push(ex2);
					} else {
						// The left words, then the right words, then the operator rebuild the
						// subexpression in order.
						ex2.addAll(ex1);ex2.add(op);s.push(ex2);
					}
				} else if (op0 == ':') {
					ArrayList<String> ex = new ArrayList<String>();
					int args = (op.equals(":saw") || op.equals(":U-MINUS")) ? 1 : 2;
					for (int i = 0; i < args; i++) {
						// Inserting each popped argument at the front keeps the arguments in their
						// original order.
						ex.addAll(0, s.pop());
					}
					ex.add(op);
					s.push(ex);
				} else {
					s.push(new ArrayList<String>(List.of(op)));
				}
			}
			// elementAt walks from the bottom, so the entries join in their original order.
			for (int i = 0;i < s.size() ;i++ ) {
				q.addAll(s.elementAt(i));
			}
		}catch(Exception e){
			C004_Util_Debug.println("<formula tiny optimize fault>");
			e.printStackTrace();
			// On any failure the input is returned unchanged.
			return queue;
		}
		return q ;
	}
	double built_in_saw(double angle){
		// Java's % keeps the sign, so a negative angle is moved up by one period.
		angle = angle % (2*Math.PI);
		if (angle < 0) {
			angle += 2*Math.PI;
		}
		// Falls linearly from 1 at angle 0 through 0 at π toward -1 just below 2π; for example,
		// π/2 gives 0.5.
		return 1-angle/Math.PI;
	}
	/**
	 * Clips the sine to ±border and divides by border, so the result stays within -1..1; with
	 * border 0.5, a sine of 0.8 gives 1.0. A zero border becomes 0.01 so the division never
	 * divides by zero.
	 */
	public static double built_in_dist_sin(double border, double angle) {
		double mono_output = Math.sin(angle);

		if (border == 0) {
			border = 0.01 ;
		}

		if (mono_output < -border) {
			mono_output = -border ;
		}
		if (mono_output > border) {
			mono_output = border ;
		}

		return mono_output / border ;
	}
}
