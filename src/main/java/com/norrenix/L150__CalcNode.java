/*
 * Parses a formula into a tree of BigDecimal operand and operator nodes and evaluates it through
 * the calc-order builder. The constructor drops any text up to the last semicolon and tokenizes
 * the rest. It then folds the tokens on a stack as postfix: numbers become operands, arithmetic
 * tokens pop two nodes into an operator, commas gather argument lists, and ':ca' turns a
 * two-number list into a cell reference. Every tree node goes into calcSet, which computeCalcOrder
 * arranges into a list of sets that is calc'ed in order before the root's cached value is read.
 * Cell references are kept in depends and resolved against the sheet in getDepends.
 */
package com.norrenix;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

//JAVARPN
public class L150__CalcNode extends L100__AbstractNode<BigDecimal>
{
	

	/**
	 * Builds the tree and already runs one full calc, printing each set's results and the root's
	 * value. Tokens that match no branch below are skipped, and too few nodes on the stack make a
	 * pop throw EmptyStackException.
	 */
	public L150__CalcNode(String id,L020_SpreadSheet sheet,String str)
	{
		super(id, str);
		this.sheet = sheet;
		
		// The greedy pattern removes everything up to the last semicolon, so for 'x;y;1+2' only
		// '1+2' is parsed.
		List<String> tokens = Z000_Extend_Util.parseFormula(str.replaceAll(".*;", ""),true);
		Stack<Object> stack = new Stack<Object>();

		for (String o: tokens)
		{
			Object push = null;
			if(Character.isDigit(o.charAt(0)))
			{
				push = new L105___Operand<BigDecimal>("", "", new BigDecimal(o)) ;
				stack.push(push);
				continue;
			}
			if(o.equals(":U-MINUS"))
			{
				// unary minus is evaluated as 0 - operand
				L100__AbstractNode<BigDecimal> right = (L100__AbstractNode<BigDecimal>) stack.pop();
				
				// The unary minus becomes the shared static zero minus the operand, so "-5" is
				// evaluated as 0 - 5.
				calcSet.add(zero);
				push = new L101___Operator<BigDecimal>(L101___Operator.SUB,zero,right);
				
				stack.push(push);
				calcSet.add(right);
				
				continue;
			}

			if (o.equals("+") ||o.equals("*") ||o.equals("-")||o.equals("/"))
			{
				
				
				// The top of the stack is the right operand and the entry below it is the left, so
				// '8 2 -' gives 8 - 2.
				L100__AbstractNode<BigDecimal> right = (L100__AbstractNode<BigDecimal>) stack.pop();
				L100__AbstractNode<BigDecimal> left  = (L100__AbstractNode<BigDecimal>) stack.pop();
				
				if(o.equals("+"))
				{
					push = new L101___Operator<BigDecimal>(L101___Operator.PLUS,left, right);
				}
				else if (o.equals("*")) {
					push = new L101___Operator<BigDecimal>(L101___Operator.MUL,left, right);
				}
				else if (o.equals("-")) {
					push = new L101___Operator<BigDecimal>(L101___Operator.SUB,left, right);
				}
				else if (o.equals("/")) {
					push = new L101___Operator<BigDecimal>(L101___Operator.DIV,left, right);
				}
				
				stack.push(push);
				// Children are added here and the root after the loop, so calcSet ends up holding
				// every node of the tree.
				calcSet.add(left);
				calcSet.add(right);
				
				continue;
			}

			if(o.equals(","))
			{
				// Commas build a flat list with the later value first: 'a b ,' gives [b, a], and
				// 'a b , c ,' gives [c, b, a].
				Object right = stack.pop();
				Object left = stack.pop();

				if(right instanceof List<?>)
				{
					if(left instanceof List<?>){
						((List<Object>)right).addAll((List<Object>) left);
					}else{
						((List<Object>)right).add(left);
					}
					stack.push(right);
				}else{
					ArrayList<Object> list = new ArrayList<Object>();
					list.add(right);
					if(left instanceof List<?>){
						list.addAll((List<Object>) left);
					}else{
						list.add(left);
					}
					stack.push(list);
				}
			
				continue;
			}
			if(o.equals(":ca"))
			{
				// Because of that reversed order, param1 is the first argument written and gives
				// the row, while param0 gives the column.
				List<L100__AbstractNode<BigDecimal>> param = (List<L100__AbstractNode<BigDecimal>>) stack.pop();
				
				L100__AbstractNode<BigDecimal> param1 = param.get(1);
				L100__AbstractNode<BigDecimal> param0 = param.get(0);
				System.out.println("param1: "+ param1);
				System.out.println("(BigDecimal)param1.getCachedValue() : "+ param1.getCachedValue());
				// The arguments' cached values are read while parsing, so the cell position is
				// fixed here; intValue drops any fraction, so 2.9 gives 2.
				int row =  param1.getCachedValue().intValue();
				int col =  param0.getCachedValue().intValue();
				
				// The point is recorded in depends, and a proxy operand built from the sheet and
				// the point takes its place in the tree.
				L011__PointIdentifier dep = new L011__PointIdentifier(row, col);
				depends.add(dep);
				push = new L110___ProxyOperand<BigDecimal>("", sheet,dep);
				stack.push(push);
				continue;
			}
			
			
			
		}
		L100__AbstractNode<BigDecimal> val = (L100__AbstractNode<BigDecimal>) stack.pop();
		calcSet.add(val);
		rootNode = val;
		
		ArrayList<HashSet<L045_ICalcNode>> calcList = L000_CalcOrderBuilder.computeCalcOrder(L000_CalcOrderBuilder.MODE_INTERNAL,calcSet);

		
		for (int i = 0; i < calcList.size(); i++) {
			System.out.println("["+ i+ "]");
			for (L045_ICalcNode obj : calcList.get(i)) {
				System.out.print( " " + obj.calc());
			}

			System.out.println();
		}
		//doCalc
		System.out.println("val :" + val.getCachedValue());
	}
	
	/**
	 * Rebuilds the calc order from calcSet on every call and calcs every node again. It then
	 * stores the root's cached value in the inherited val field and returns it.
	 */
	@Override
	public BigDecimal calcNewValue_internal()
	{
	
		ArrayList<HashSet<L045_ICalcNode>> calcList = L000_CalcOrderBuilder.computeCalcOrder(L000_CalcOrderBuilder.MODE_INTERNAL,calcSet);

		
		for (int i = 0; i < calcList.size(); i++) {
			System.out.println("["	+ i + "]");
			for (L045_ICalcNode obj : calcList.get(i)) {
				System.out.print( " " + obj.calc());
			}

			System.out.println();
		}
		//doCalc
		val = rootNode.getCachedValue();
		
		return val;
	}
	
	/**
	 * The nodes of the cells that the formula refers to; an empty cell stays as its point, which
	 * no calculated node satisfies.
	 */
	@Override
	public Set<L010_DependencyIdentifier> getDepends()
	{
		HashSet<L010_DependencyIdentifier> cells = new HashSet<L010_DependencyIdentifier>();
		for (L010_DependencyIdentifier d : depends) {
			L045_ICalcNode node = sheet.get(d);
			cells.add(node != null ? node : d);
		}
		return cells;
	}
	@Override
	public Object calcRecurcive()
	{
		return null;
	}
	
	//var
	
	ArrayList<L010_DependencyIdentifier> depends = new ArrayList<L010_DependencyIdentifier>();
	L020_SpreadSheet sheet;
	/**
	 * Every node of the parsed tree, kept so that later calcs need no new parse.
	 */
	HashSet<L045_ICalcNode> calcSet = new HashSet<L045_ICalcNode>();
	L100__AbstractNode<BigDecimal> rootNode;
	/**
	 * One operand shared by every unary minus in every formula, used as its left side, so its
	 * value must stay 0.
	 */
	static L105___Operand<BigDecimal> zero = new L105___Operand<BigDecimal>("", "0", new BigDecimal(0));


	/////// test ///////

	public static void test_rpn(String[] args)
	{
		// Prints the tokens for args[0], one per line.
		List<String> tmp = Z000_Extend_Util.parseFormula(args[0],true);
		for (String string : tmp)
		{
			System.out.println(string);
		}
	}
	/**
	 * With an argument, builds that formula against a new empty sheet and calcs it again after the
	 * constructor's own calc; with no argument, runs main0.
	 */
	public static void main(String[] args)
	{

		
		if (args.length > 0)
		{
			test_rpn(args);
			L020_SpreadSheet sheet = new L020_SpreadSheet();
			L150__CalcNode calcNode = new L150__CalcNode("", sheet,args[0]);
			
			
			BigDecimal val = calcNode.calcNewValue_internal();

			System.out.println("val: "+ val);
		} else
		{
			main0(args);
		}
	}
	
	
	
	
	/**
	 * Builds (1000000000000000000 + 3.5) × 50000000000000 by hand, whose exact value is
	 * 50000000000000000175000000000000, calcs its five nodes, then asks the top operator for its
	 * value.
	 */
	public static void main0(String[] args)
	{
		L105___Operand<BigDecimal> v1 = new L105___Operand<BigDecimal>("", "",new BigDecimal( "3.5"));
		L105___Operand<BigDecimal> v2 = new L105___Operand<BigDecimal>("", "",new BigDecimal("1000000000000000000"));
		L105___Operand<BigDecimal> v3 = new L105___Operand<BigDecimal>("", "",new BigDecimal("50000000000000"));

		L101___Operator<BigDecimal> op1 = new L101___Operator<BigDecimal>(L101___Operator.PLUS, v2, v1);
		L101___Operator<BigDecimal> op2 = new L101___Operator<BigDecimal>(L101___Operator.MUL, op1, v3);
		
		HashSet<L045_ICalcNode> list = new HashSet<>();
		list.add(v2);
		list.add(v1);
		list.add(v3);
		list.add(op1);
		list.add(op2);
	
		
		ArrayList<HashSet<L045_ICalcNode>> calcList = L000_CalcOrderBuilder.computeCalcOrder(L000_CalcOrderBuilder.MODE_INTERNAL,list);

		
		for (int i = 0; i < calcList.size(); i++) {
			System.out.println("["	+ i + "]");
			for (L045_ICalcNode obj : calcList.get(i)) {
				System.out.print( " " + obj.calc());
			}

			System.out.println();
		}
		//doCalc
		
		
		System.out.println("val " + op2.calcNewValue_internal());
	}

	
}
