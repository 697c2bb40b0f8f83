package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Enumerates k-element selections from an array by counting through every index tuple and keeping
 * only the accepted ones. The work grows as n^k no matter how few tuples are kept.
 */
public class CaTIES_CombinationGenerator
{

	private static final String [] listOfItems =
	{
		"red", "blue", "green", "yellow"
	};

	private static final String [] listOfItems2 =
	{
		"1", "2", "3", "4", "5", "6"
	};


	public static final int CONTIGUOUS = 0;

	public static final int NONCONTIGUOUS = 1;

	/**
	 * Shared by every instance and cleared at the start of each choicesWithOutReplacement call.
	 * Results last only until the next call on any instance.
	 */
	private static final ArrayList currentCombinations = new ArrayList();


	public static void main(String args [])
	{
		CaTIES_CombinationGenerator combinationGenerator = new CaTIES_CombinationGenerator();
		combinationGenerator.runTestCases();
	}


	public void runTestCases()
	{
		testNChooseKWithNoReplacementContiguous();
		testNChooseKWithNoReplacement();
	}

	public void testNChooseKWithNoReplacement()
	{
		System.out.println("\nNon-Contiguous Test\n");
		int [][] result = nChooseKWithNoReplacement(9, 2, NONCONTIGUOUS);
		displayTwoDimensionalIntegerArray(result);
	}


	public void testNChooseKWithNoReplacementContiguous()
	{
		int [][] result = nChooseKWithNoReplacement(9, 2, CONTIGUOUS);
		System.out.println("\nContiguous Test\n");
		displayTwoDimensionalIntegerArray(result);
	}


	private void displayTwoDimensionalIntegerArray(int [][] result)
	{
		for (int idx = 0; idx < result.length; idx++)
		{
			int [] combination = result[idx];
			for (int jdx = 0; jdx < combination.length; jdx++)
			{
				System.out.print(result[idx][jdx] + " ");
			}
			System.out.println();
		}
	}


	public void testChoicesWithReplacement()
	{
		this.choicesWithOutReplacement(listOfItems, 3, NONCONTIGUOUS);
		System.out.println("\n\n");
		this.choicesWithOutReplacement(listOfItems2, 5, NONCONTIGUOUS);
		System.out.println("\n\n");
		this.choicesWithOutReplacement(listOfItems2, 2, NONCONTIGUOUS);
		System.out.println("\n\n");
		this.choicesWithOutReplacement(listOfItems2, 3, NONCONTIGUOUS);
		System.out.println("\n\n");
		this.choicesWithOutReplacement(listOfItems2, 2, CONTIGUOUS);
		System.out.println("\n\n");
		this.choicesWithOutReplacement(listOfItems2, 3, CONTIGUOUS);
	}

	/**
	 * Picks from the indices 0..n-1 and returns one row of k ascending indices per kept
	 * combination. For n=9, k=2 that is 36 rows with NONCONTIGUOUS and 8 rows (0 1, 1 2, ... 7 8)
	 * with CONTIGUOUS. An n or k of 0 gives an empty array. A k larger than n also gives none,
	 * since no strictly increasing k-tuple fits. A negative k throws NegativeArraySizeException.
	 */
	public int [][] nChooseKWithNoReplacement(int n, int k,
			int contiguous)
	{
		int [][] result = null;

		Integer [] listOfItems = new Integer[n];

		for (int idx = 0; idx < n; idx++)
		{
			listOfItems[idx] = new Integer(idx);
		}

		choicesWithOutReplacement(listOfItems, k, contiguous);

		// Read only after the enumeration, since every call refills the shared list.
		int numberOfCombinations = currentCombinations.size();

		result = new int[numberOfCombinations][k];
		int idx = 0;
		for (Iterator outerIterator = currentCombinations.iterator(); outerIterator.hasNext();)
		{
			ArrayList combination = (ArrayList) outerIterator.next();
			int jdx = 0;
			for (Iterator innerIterator = combination.iterator(); innerIterator.hasNext();)
			{
				result[idx][jdx++] = ((Integer) innerIterator.next()).intValue();
			}
			idx++;
		}

		return result;
	}

	/**
	 * Generates all possible combinations of M objects taken from an array of N objects.
	 * 
	 * @param listOfItems
	 * the array of N objects.
	 * @param numberOfPicks
	 * the number of objects to choose without replacement.
	 * @param contiguous
	 * this parameter allows a flag to be set. if contiguous == CONTIGUOUS, the function
	 * isContiguouslyIncreasingOrder is called to determine if the combination is an acceptable
	 * combination. if contiguous == NONCONTIGUOUS, the function isIncreasingOrder is called to
	 * determine if the combination is an acceptable combination. Any other value accepts no
	 * combination.
	 */
	private void choicesWithOutReplacement(Object [] listOfItems,
			int numberOfPicks, int contiguous)
	{
		// Cleared before the early return, so empty input leaves no stale combinations behind.
		this.currentCombinations.clear();
		int numPicks = numberOfPicks;
		int numItems = listOfItems.length;
		if ((numPicks == 0) || (numItems == 0))
			return;

		int [] choice = new int[numPicks];

		// initialize the indexing array for the combination.
		for (int idx = 0; idx < choice.length; idx++)
		{
			choice[idx++] = 0;
		}

		// the state that ends the enumeration once the counter wraps around.
		int [] lastChoice = new int[numPicks];

		// initialize the terminating state.
		for (int idx = 0; idx < lastChoice.length; idx++)
		{
			lastChoice[idx++] = 0;
		}

		/*
		 * The indexing array is treated as a counter in base numItems:
		 * starting at place 0, increment the number and finish if it is below the maximum.
		 * Otherwise, set the number to 0 and carry into the next place.
		 * The loop ends when the counter wraps back to all zeros.
		 */
		do
		{
			// The do-while checks its end condition only after counting, so the all-zero starting
			// state is tested once before the first increment.
			boolean acceptableCombination = false;
			switch (contiguous)
			{
				case CONTIGUOUS:
					acceptableCombination = isContiguouslyIncreasingOrder(choice);
					break;
				case NONCONTIGUOUS:
					acceptableCombination = isIncreasingOrder(choice);
					break;
				default:
					acceptableCombination = false;
					break;
			}

			if (acceptableCombination)
			{
				// Kept combinations come out ordered by the last index first. For pairs from 4
				// items: (0,1), (0,2), (1,2), (0,3), (1,3), (2,3).
				accumulateChoice(listOfItems, choice);
			}

			// Place 0 is the least significant digit: with 9 items, (8,0) rolls over to (0,1).
			// Once every place overflows, the counter is all zeros again, matches lastChoice and
			// stops the loop after numItems^numPicks states.
			for (int idx = 0; idx < numPicks; idx++)
			{
				choice[idx]++;
				if (choice[idx] < numItems)
					break;
				choice[idx] = 0;
			}
		}
		while (arrayEquals(choice, lastChoice) == false);
	}

	/**
	 * Method to determine if the sequence of numbers in the indexing array for a combination
	 * is contiguously increasing.<br>
	 * The sequence [ 1 2 4 5 ] is not contiguously increasing.
	 * The sequence [ 1 2 3 4 ] is contiguously increasing and also increasing.
	 * The sequence [ 4 3 2 1 ] is not contiguously increasing and also not increasing.
	 * 
	 * @param choice
	 * the indexing array for a specific combination of the list of items.
	 * @return
	 * true if the numbers are contiguously increasing or else false.
	 */
	private boolean isContiguouslyIncreasingOrder(int [] choice)
	{
		boolean result = true;
		// Arrays of zero or one index pass, having no pair to compare.
		for (int idx = 1; idx < choice.length; idx++)
		{
			if (choice[idx - 1] != (choice[idx] - 1))
			{
				result = false;
			}
		}
		return result;
	}

	/**
	 * Method to determine if the sequence of numbers in the indexing array for a combination
	 * is increasing.<br>
	 * The sequence [ 1 2 3 4 ] is increasing.<br>
	 * The sequence [ 4 1 3 2 ] is not increasing.
	 * 
	 * @param choice
	 * @return
	 * true if the numbers are increasing, or else false.
	 */
	private boolean isIncreasingOrder(int [] choice)
	{
		boolean result = true;
		// Strict comparison, so a repeated index such as [2 2] fails. This is what stops the same
		// item from being picked twice.
		for (int idx = 1; idx < choice.length; idx++)
		{
			if (choice[idx - 1] >= choice[idx])
			{
				result = false;
			}
		}
		return result;
	}

	/*
	 * Display a specific combination given the indexing array choice, and the list of items.
	 */
	private void displayChoice(Object [] listOfItems, int [] choice)
	{
		for (int idx = 0; idx < choice.length; idx++)
		{
			System.out.print(listOfItems[choice[idx]] + " ");
		}
		System.out.println();
	}

	/*
	 * Accumulates a specific combination given the indexing array choice, and the list of items.
	 * The combination is stored for later use.
	 */
	private void accumulateChoice(Object [] listOfItems, int [] choice)
	{
		ArrayList combination = new ArrayList();
		for (int idx = 0; idx < choice.length; idx++)
		{
			combination.add(listOfItems[choice[idx]]);
		}
		this.currentCombinations.add(combination);
	}

	/**
	 * Compares only over the length of a, so b must be at least as long.
	 */
	private boolean arrayEquals(int [] a, int [] b)
	{
		boolean result = true;

		for (int idx = 0; idx < a.length; idx++)
		{
			if (a[idx] != b[idx])
			{
				result = false;
				break;
			}
		}

		return result;
	}
}
