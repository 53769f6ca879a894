/*
 * Orders calculation dependencies so that each one whose output label is read by another comes
 * before its readers, and groups dependencies into chunks linked through their input labels. sort
 * hands the list to sort_recur and logs the input and the result through debug_printSeq. sort_X
 * maps output labels to dependencies and uses search and search_recur to collect each chunk, which
 * it logs.
 */
package com.norrenix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class U012_DependencySorter
{
    /**
     * Logs each dependency on one line: its output label, an arrow, then its input labels, each
     * preceded by a space.
     */
    static void debug_printSeq
    (
        String tagString,
        ArrayList<U010_CalcDependency> seq
    )
    {
        C004_Util_Debug.println("sorter", tagString);

        for (U010_CalcDependency dep : seq)
        {
            StringBuilder sb = new StringBuilder();
            for (String inLabel : dep.getInLabels())
            {
                sb.append(" " + inLabel);
            }
            C004_Util_Debug.println("sorter", dep.getOutLabel() + " <- " + sb.toString());
        }
    }

    static ArrayList<U010_CalcDependency> sort
    (
        ArrayList<U010_CalcDependency> seq
    )
    {
        // The input is logged after sorting; sort_recur never changes the list it is given, so
        // both lists print as they stand.
        ArrayList<U010_CalcDependency> tx = sort_recur(seq);

        debug_printSeq("input is", seq);
        debug_printSeq("sorted is", tx);

        return tx;
    }

    // Dependencies whose output feeds another one are sorted recursively and placed first.
    static ArrayList<U010_CalcDependency> sort_recur
    (
        ArrayList<U010_CalcDependency> seq
    )
    {
        // Example: A <- x, B <- A, C <- B gives the labels {x, A, B}. A and B are read, so C goes
        // last, and the recursion on [A, B] puts B last, giving A, B, C.
        HashSet<String> setInLabels = new HashSet<>();

        for (U010_CalcDependency dep : seq)
        {
            setInLabels.addAll(dep.getInLabels());
        }

        ArrayList<U010_CalcDependency> equalSeq = new ArrayList<>();
        ArrayList<U010_CalcDependency> otherSeq = new ArrayList<>();

        for (U010_CalcDependency dep : seq)
        {
            if (setInLabels.contains(dep.getOutLabel()))
            {
                equalSeq.add(dep);
            }
            else
            {
                otherSeq.add(dep);
            }
        }

        // When every output is read by another dependency, as in a cycle A <- B, B <- A, or when
        // seq is empty, the list comes back unchanged, and this also ends the recursion.
        if (otherSeq.isEmpty())
        {
            return seq;
        }

        ArrayList<U010_CalcDependency> x = sort_recur(equalSeq);
        ArrayList<U010_CalcDependency> y = otherSeq;

        ArrayList<U010_CalcDependency> xy = new ArrayList<>();
        xy.addAll(x);
        xy.addAll(y);

        return xy;
    }

    static List<U010_CalcDependency> sort_X(List<U010_CalcDependency> deps)
    {
        HashMap<String, U010_CalcDependency> map = new HashMap<>();
        for (U010_CalcDependency dep : deps)
        {
            // A repeated output label keeps only the last dependency with that label.
            map.put(dep.getOutLabel(), dep);

            C004_Util_Debug.println("sorter", "outLabel is " + dep.getOutLabel());
            for (String inLabel : dep.getInLabels())
            {
                C004_Util_Debug.println("sorter", "inLabel is " + inLabel);
            }
        }

        List<U010_CalcDependency> others = new ArrayList<>(); others.addAll(deps);
        ArrayList<HashSet<String>> tree = new ArrayList<>();
        HashSet<String> already = new HashSet<>();
        for (U010_CalcDependency currentDep : deps)
        {
            // A dependency already covered by an earlier chunk starts no new chunk.
            if (already.contains(currentDep.getOutLabel()))
                continue;
            HashSet<String> outLabels = search(map, currentDep);
            tree.add(outLabels);

            already.addAll(outLabels);
        }

        C004_Util_Debug.println("sorter", "<<tree is>>");
        for (HashSet<String> chunk : tree)
        {
            C004_Util_Debug.println("sorter", " [chunk is below]");
            for (String item : chunk)
            {
                C004_Util_Debug.println("sorter", " " + item);
            }

            C004_Util_Debug.println("sorter", "");
        }

        // The list comes back in its original order; the chunks are only logged.
        return deps;
    }

    static HashSet<String> search
    (
        HashMap<String, U010_CalcDependency> map,
        U010_CalcDependency  seed
    )
    {
        HashSet<String> result = new HashSet<>();
        search_recur(map, seed, result);
        return result;
    }

    static HashSet<String> search_recur
    (
        HashMap<String, U010_CalcDependency>    map,
        U010_CalcDependency                     current,
        HashSet<String>                                     result
    )
    {
        // The output is added before the inputs are visited, so labels already in the result are
        // not walked again and a cycle ends the walk.
        result.add(current.getOutLabel());
        for (String inLabel : current.getInLabels())
        {
            if (!result.contains(inLabel))
            {
                U010_CalcDependency inOage = map.get(inLabel);
                // An input label that no dependency produces is skipped and never enters the
                // result.
                if (inOage != null)
                    search_recur(map, inOage, result);
            }
        }
        return result;
    }
}
