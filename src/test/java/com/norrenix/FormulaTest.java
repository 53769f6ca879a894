/*
 * Tests the formula parser and RPN evaluator: parseFormula turns infix text into a list of RPN
 * tokens, and Z001_Extend_RPNProcesser evaluates that list against an array that [0], [1] and so
 * on read. It checks the parser main's printed output, unary minus, saw and the folding done by
 * tinyOptimize.
 */
package com.norrenix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** P7 and the RPN evaluator behind the board apps. */
class FormulaTest {
	/**
	 * args are read by index, so calc("-[0]", 0.5) gives -0.5.
	 */
	static double calc(String formula, double... args) {
		return new Z001_Extend_RPNProcesser(Z000_Extend_Util.parseFormula(formula)).calc(args);
	}

	@Test
	void mainPrintsTheRpnAndTheValue() {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			Z000_Extend_Util.main(new String[] { "(1+2)*[1]-4/[0]" });
			// an unknown function leaves the stack as it is
			Z000_Extend_Util.main(new String[] { "sin(1)+1" });
			// spaces around the tokens
			Z000_Extend_Util.main(new String[] { "( 1 + 2 ) * [1] - 4 / [0] " });
		} finally {
			System.setOut(old);
		}
		// Operands come before their operator: (1+2)*[1] becomes 1 2 + [1] *.
		assertTrue(out.toString().contains(" 1 2 + [1] * 4 [0] / -"));
		// all give 2
		assertEquals(3, out.toString().split("Calc test: 2.0\n", -1).length - 1);
	}

	@Test
	void aUnaryMinusNegatesTheOperandThatFollowsIt() {
		// The unary minus becomes the token :U-MINUS after its operand, so 2*-3 evaluates 2 * (-3)
		// = -6.
		assertEquals(List.of("2", "3", ":U-MINUS", "*"), Z000_Extend_Util.parseFormula("2*-3"));
		assertEquals(-6, calc("2*-3"), 1e-12);
		assertEquals(-0.5, calc("-[0]", 0.5), 1e-12);
		assertEquals(-5, calc("-(2+3)"), 1e-12);
		assertEquals(-5, calc("-2*3+1"), 1e-12);
	}

	@Test
	void sawKeepsTheStackDepth() {
		double saw1 = 1 - 1 / Math.PI;
		// 2*(1 - 1/π) plus 2*(3*4) = 24; saw must leave exactly one value on the stack, or the
		// nested product would take the wrong operands.
		assertEquals(2 * saw1 + 24, calc("saw(1)+saw(1)+(2*(3*4))"), 1e-12);
	}

	@Test
	void tinyOptimizeKeepsTheValue() {
		ArrayList<String> a = new ArrayList<>(List.of("[0]", "440", "*", "[1]", "0", "*", "+"));
		// With [0] = 0.5, the [1]*0 term contributes nothing: 0.5*440 = 220.
		assertEquals(220, new Z001_Extend_RPNProcesser(Z001_Extend_RPNProcesser.tinyOptimize(a)).calc(new double[] { 0.5, 2 }), 1e-12);
		ArrayList<String> b = new ArrayList<>(List.of("3", "0", ":saw", "+"));
		// 3 + saw(0) must come out as 4.
		assertEquals(4, new Z001_Extend_RPNProcesser(Z001_Extend_RPNProcesser.tinyOptimize(b)).calc(new double[0]), 1e-12);
		// identities and constants still fold
		ArrayList<String> c = new ArrayList<>(List.of("[0]", "0", "+", "2", "3", "*", "*"));
		// [0]+0 reduces to [0] and 2*3 folds to the token 6.0, leaving [0] 6.0 *.
		assertEquals(List.of("[0]", "6.0", "*"), Z001_Extend_RPNProcesser.tinyOptimize(c));
	}
}
