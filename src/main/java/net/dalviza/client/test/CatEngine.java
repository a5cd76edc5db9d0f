package net.dalviza.client.test;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import net.dalviza.client.TestWizard;
import net.dalviza.client.utilities.java.JavaUtil;
import net.dalviza.client.utilities.java.Triple;
import net.dalviza.client.utilities.java.UnionCollection;
import net.dalviza.client.utilities.java.XmlSpecificationException;
import net.dalviza.client.utilities.java.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CatEngine provides an interface for selecting next items in a dynamically computer-adaptive test (CAT),
 * and computing abilities estimates based upon a CatResponseSet.
 */
public class CatEngine {
	/**
	 * Bisection estimates are confined to this range.
	 */
	private static final double MIN_THETA = -4.0;
	private static final double MAX_THETA = 4.0;
	/**
	 * Bisection stops below half this width: the 8-wide range needs 18 halvings, since 8 / 2^18 is
	 * about 0.00003.
	 */
	private static final double THETA_THRESHOLD = 0.0001;
	
	private List<CatItem> fixedFormItems = new ArrayList<CatItem>();
	private ArrayList<ArrayList<CatItem>> strata = new ArrayList<ArrayList<CatItem>>();
	private ArrayList<ContentRequirement> contentRequirements = new ArrayList<ContentRequirement>();
	
	/**
	 * Its size decides the stratum in selection, and selection checks items against it by resource
	 * ID.
	 */
	private HashSet<String> usedItems = new HashSet<String>();
	
	private int testLength;
	
	private static final boolean useEap = true;
	/**
	 * Filled lazily on the first all-correct or all-incorrect estimate.
	 */
	private ArrayList<Double> eapPoints;
	private ArrayList<Double> eapWeights;
	
	/**
	 * Constructs a CatEngine from an XML specification of the item pool.
	 * @param specDocument XML specification document.
	 */
	public CatEngine(Document specDocument) {
		Element root = specDocument.getDocumentElement();
		if(!root.getNodeName().equals("catPool"))
			throw new RuntimeException("Document does not contain a CAT item pool specification.");

		Element test = XmlUtil.getChildElement(root, "test");
		if(test == null)
			throw new RuntimeException("Document contains an invalid CAT item pool specification.");
		
		try {
			testLength = XmlUtil.getAttributeInt(test, "length");
			
			Element contentBalancing = XmlUtil.getChildElement(test, "contentBalancing");
			// Declared areas get the first indexes in document order; items store that index, not
			// the ID.
			List<Element> contentRequirementElements = XmlUtil.getChildElements(contentBalancing, "content");
			HashMap<String, Integer> contentAreas = new HashMap<String, Integer>();
			for(int i = 0; i < contentRequirementElements.size(); i++) {
				Element element = contentRequirementElements.get(i);
				String id = XmlUtil.getAttribute(element, "id");
				contentAreas.put(id, i);
				contentRequirements.add(new ContentRequirement(id, XmlUtil.getAttributeInt(element, "minimumCount")));
			}

			Element fixedForm = XmlUtil.getChildElement(test, "fixedForm");
			List<Element> itemElements = XmlUtil.getChildElements(fixedForm, "item");
			for(Element element : itemElements) {
				// Stratum -1 marks fixed form items.
				addFixedFormItem(readItem(element, contentAreas, -1));
			}

			// Strata are read from the root element, not from the test element.
			Element strataElement = XmlUtil.getChildElement(root, "strata");
			List<Element> stratumElements = XmlUtil.getChildElements(strataElement, "stratum");
			for(int i = 0; i < stratumElements.size(); i++) {
				ArrayList<CatItem> stratum = new ArrayList<CatItem>();
				Element stratumElement = stratumElements.get(i);
				itemElements = XmlUtil.getChildElements(stratumElement, "item");

				for(Element element : itemElements) {
					stratum.add(readItem(element, contentAreas, i));
				}
				strata.add(stratum);
			}
		} catch(XmlSpecificationException e) {
			TestWizard.logError(e);
			// XML errors are logged, then rethrown unchecked.
			throw new RuntimeException("Document contains an invalid CAT item pool specification.", e);
		}
	}
	
	/**
	 * Echos all items from the fixed form and all strata.
	 * @return all items, fixed form first, then by stratum.
	 */
	public Collection<CatItem> items() {
		UnionCollection<CatItem> unionCollection = new UnionCollection<CatItem>();
		
		unionCollection.addCollection(fixedFormItems);
		
		for(ArrayList<CatItem> stratum : strata) {
			unionCollection.addCollection(stratum);
		}
		
		return unionCollection;
	}
	
	private CatItem readItem(Element element, HashMap<String, Integer> contentAreas, int stratum)
			throws XmlSpecificationException {
		String content = XmlUtil.getAttribute(element, "content");
		// An undeclared content area is appended with a minimum of 0. Selection then gives its
		// items the lowest weight.
		if(!contentAreas.containsKey(content)) {
			contentAreas.put(content, contentRequirements.size());
			contentRequirements.add(new ContentRequirement(content, 0));
		}
		
		return new CatItem(XmlUtil.getAttribute(element, "itemId"),
				XmlUtil.getAttribute(element, "resourceId"), stratum, 
				contentAreas.get(XmlUtil.getAttribute(element, "content")),
				XmlUtil.getAttributeDouble(element, "a"),
				XmlUtil.getAttributeDouble(element, "b"),
				XmlUtil.getAttributeDouble(element, "c"));
	}
	
	private void addFixedFormItem(CatItem item) {
		fixedFormItems.add(item);
	}
	
	/**
	 * Initialized an adaptive response set, based on the fixed form specification.
	 * @param responseSet The CatResponseSet to be initialized.
	 * @param jump Item ID at which to start. Use this when resuming a test.
	 * @param shuffle true to randomly order fixed form items.
	 * @return updated response set.
	 */
	public CatResponseSet initialize(CatResponseSet responseSet, String jump, boolean shuffle) {
		// Fixed items already answered move to the front, and the jump item is placed right after
		// them. getNextItem indexes by response count, so the jump item comes next. Example: order
		// A,B,C,D with B,C,D answered and jump C gives B,D,C,A. Removing C leaves 2 responses, so
		// index 2, which is C, is delivered.
		HashMap<String, CatItem> detachedMap = new HashMap<String, CatItem>();
		HashMap<String, CatItem> fixedMap = new HashMap<String, CatItem>();
		for(CatItem item : fixedFormItems) {
			detachedMap.put(item.getItemId(), item);
		}
		
		for(int i = 0; i < responseSet.length(); i++) {
			CatItem item = responseSet.getItem(i);
			if(detachedMap.containsKey(item.getItemId()))
				fixedMap.put(item.getItemId(), item);
		}
		
		int detachedIndex = 0;
		int next = -1;
		for(int i = 0; i < fixedFormItems.size(); i++) {
			CatItem item = fixedFormItems.get(i);
			boolean isJumpItem = jump != null && item.getItemId().equals(jump);
			
			if(fixedMap.containsKey(item.getItemId()) && !isJumpItem) {
				if(next == detachedIndex) next = i;
				JavaUtil.swap(fixedFormItems, detachedIndex++, i);
			}
			
			if(isJumpItem) {
				next = i;
			}
		}
		if(next >= 0) {
			JavaUtil.swap(fixedFormItems, detachedIndex, next);
		}
		
		if(jump != null) {
			responseSet = responseSet.remove(jump);
		}
		
		// Positions below the answered count keep their order. The rest are reordered with a new
		// Random on each call.
		if(shuffle) {
			Random random = new Random();
			int start = fixedMap.size();
			for(int i = start; i < fixedFormItems.size(); i++) {
				JavaUtil.swap(fixedFormItems, random.nextInt(fixedFormItems.size() - start) + start, i);
			}
		}
		
		// Every remaining response's item is recorded as used, by resource ID as selection checks.
		for(int i = 0; i < responseSet.length(); i++) {
			usedItems.add(responseSet.getItem(i).getResourceId());
		}
		return responseSet;
	}
	
	/**
	 * Obtains the next item to deliver.
	 * @param responseSet Current response set.
	 * @return next item.
	 */
	public CatItem getNextItem(CatResponseSet responseSet) {
		// Fixed form items are delivered first, in list order; the response count is the index.
		if(responseSet.length() < fixedFormItems.size()) {
			return fixedFormItems.get(responseSet.length());
		}
		return contentConstrainWeightedSelection(responseSet);
	}
	
	/**
	 * Searches for an item by ID.
	 * @param itemId the ID of the item.
	 * @return the item, or null if itemId is invalid.
	 */
	public CatItem getItem(String itemId) {
		for(CatItem item : fixedFormItems) {
			if(item.getItemId().equals(itemId))
				return item;
		}
		
		for(ArrayList<CatItem> stratum : strata) {
			for(CatItem item : stratum) {
				if(item.getItemId().equals(itemId))
					return item;
			}
		}
		return null;
	}
	
	/**
	 * Overall test length.
	 * @return test length in number of items.
	 */
	public int getTestLength() {
		return testLength;
	}
	
	private CatItem contentConstrainWeightedSelection(CatResponseSet responseSet) {
		double theta = getAbilityEstimate(responseSet);
		int[] contentAreaCounts = new int[contentRequirements.size()];
		for(int i = 0; i < responseSet.length(); i++) {
			contentAreaCounts[responseSet.getItem(i).getContentArea()]++;
		}
		
		// Example: length 30, 6 fixed items, 3 strata gives 8 per stratum; 14 used gives (14 - 6)
		// / 8 = 1, the second stratum. testLength minus the fixed count must be at least the
		// strata count, or the division by zero throws ArithmeticException.
		int itemsPerStratum = (testLength - fixedFormItems.size()) / strata.size();
		int stratumIndex = (usedItems.size() - fixedFormItems.size()) / itemsPerStratum;
		// Past the last stratum, selection stays in the last one.
		stratumIndex = Math.min(stratumIndex, strata.size() - 1);
        ArrayList<CatItem> stratum = strata.get(stratumIndex);

        ArrayList<Triple<Double, CatItem, Integer>> list = new ArrayList<Triple<Double, CatItem, Integer>>();
        
        for(int i = 0; i < stratum.size(); i++) { 
            CatItem item = stratum.get(i);
            int contentArea = item.getContentArea();
            ContentRequirement cr = contentRequirements.get(contentArea);
            int selected = contentAreaCounts[contentArea];
            double weight;
            
            // Weight is 1/|b - theta| scaled by the unmet share of the area's minimum. With b 1.0,
            // theta 0.5, minimum 4 and 1 selected: 2 × 3/4 = 1.5. Items with b equal to theta rank
            // first. Used items and areas with a minimum of 0 rank last.
            if(!usedItems.contains(item.getResourceId()) && cr.requiredSelections != 0) {
                if(item.getDifficultyParameter() != theta)
                    weight = 1.0 / Math.abs(item.getDifficultyParameter() - theta) *
                    		(cr.requiredSelections - selected) / cr.requiredSelections;
                else
                    weight = Double.MAX_VALUE;
            }
            else {
                weight = -Double.MAX_VALUE;
            }
            
            list.add(new Triple<Double, CatItem, Integer>(weight, item, i));
        }
        
        // Sorts by descending weight, with ties broken by item ID, so the choice is deterministic.
        // If every candidate ranks last, the lowest item ID is still returned. An empty stratum
        // throws.
        Collections.sort(list, new Comparator<Triple<Double, CatItem, Integer>>() {
			@Override
			public int compare(Triple<Double, CatItem, Integer> left, Triple<Double, CatItem, Integer> right) {
				int result = -Double.compare(left.first, right.first);
				if(result != 0) return result;
				
				return left.second.getItemId().compareTo(right.second.getItemId());
			}
        });
        
        return list.get(0).second;
	}

	/**
	 * Indicates that an item has been shown to the test taker. This will prevent the item from being selected again.
	 * @param item used item.
	 */
	public void markUsed(CatItem item) {
		// Records the resource ID, which is what selection checks, so items sharing a resource
		// exclude each other.
		usedItems.add(item.getResourceId());
	}
	
	/**
	 * Estimates the theta (ability estimate) from the responses: by bisection on the likelihood
	 * for mixed responses, by expected a posteriori when all responses are correct or all incorrect.
	 * @param responseSet Response set to use in estimation.
	 * @return the estimated ability.
	 */
	public double getAbilityEstimate(CatResponseSet responseSet) {
        double lower = MIN_THETA;
        double upper = MAX_THETA;
        double epsilon = THETA_THRESHOLD / 2;
        
        // With no responses, the midpoint 0.0 is returned.
        if(responseSet.length() > 0) {
            boolean perfect = true, zero = true;
            for(int i = 0; i < responseSet.length(); i++) {
                if(responseSet.isCorrectResponse(i)) zero = false; else perfect = false;
            }
            
            // With mixed responses, bisect on the slope of the log-likelihood, sum of ±P'/P; a
            // non-negative slope means the maximum lies above mid. All-correct or all-incorrect
            // patterns have no finite maximum, so EAP is used instead.
            if(!zero && !perfect) {
                double[] ps = new double[responseSet.length()];
                while(upper - lower > epsilon) {
                    double mid = (upper + lower) / 2.0;
                    for(int i = 0; i < ps.length; i++) {
                    	double p = responseSet.getItem(i).getCorrectAnswerProbability(mid);
                    	ps[i] = responseSet.isCorrectResponse(i) ? p : 1 - p;
                    }

                    double df = 0.0;
                    for(int i = 0; i < ps.length; i++) {
                    	double d = responseSet.getItem(i).getCorrectAnswerProbabilityPrime(mid);
                    	df += (responseSet.isCorrectResponse(i) ? d : -d) / ps[i];
                    }
                    
                    if(df >= 0)
                        lower = mid;
                    else
                        upper = mid;
                }
            }
            else {
            	// EAP is the sum of theta·L·w divided by the sum of L·w over the quadrature
            	// points, where L is the likelihood of the response pattern at each point.
            	double sum = 0.0;
            	double lastDenominator = 0.0;
            	
            	if(eapPoints == null) {
            		fillEapTable();
            	}
            	for(int i = 0; i < eapPoints.size(); i++) {
            		double p = eapPoints.get(i);
            		double w = eapWeights.get(i);
            		double f = 1.0;
            		
            		for(int q = 0; q < responseSet.length(); q++) {
                        CatItem item = responseSet.getItem(q);
                        boolean correct = responseSet.isCorrectResponse(q);
                        double p_ = item.getCorrectAnswerProbability(p);
                        f *= correct ? p_ : 1.0 - p_;
            		}
            		sum += p * f * w;
            		lastDenominator += f * w;
            	}
            	return sum / lastDenominator;
            }
        }
        
        return (lower + upper) / 2.0;
	}
	
	/**
	 * Skips one header line, then reads the point and weight from the first two comma fields of
	 * each line.
	 */
	private void fillEapTable() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(getClass().getClassLoader().
					getResourceAsStream("net/dalviza/client/test/resources/EAP_Quadrature_Points.csv")));

			String line;
			reader.readLine();
			
			eapPoints = new ArrayList<Double>();
			eapWeights = new ArrayList<Double>();
			

			while((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				eapPoints.add(Double.valueOf(fields[0].trim()));
				eapWeights.add(Double.valueOf(fields[1].trim()));
			}
		} catch(IOException e) {
			TestWizard.logError(e);
			throw new RuntimeException(e);
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(IOException e) {
					TestWizard.logError(e);
				}
			}
		}
	}
	
	/**
	 * A requiredSelections of 0 means items in the area are never preferred.
	 */
	private static class ContentRequirement {
		/**
		 * The identifier of the content area to which this requirement refers.
		 */
		@SuppressWarnings("unused")
		public final String contentId;

		/**
		 * The number of selections for an item in the identified content area that should be drawn in the test.
		 */
		public final int requiredSelections;

		/**
		 * Defining constructor.
		 */
		public ContentRequirement(String contentId, int requiredSelections) {
			this.contentId = contentId;
			this.requiredSelections = requiredSelections;
		}
	}
}
