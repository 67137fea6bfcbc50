// The library's example: it plays the caller that hands ResourceCollectionManager an EICDataProvider.
// Its in-memory provider stands in for the CIM-style management server that answers in real use.
// Run after the build: java -cp target/classes examples/CollectExample.java out.xml

import com.ibm.eic.cache.ResourceCollectionDeltaProcessor;
import com.ibm.eic.cache.ResourceCollectionDeltaResult;
import com.ibm.eic.model.EICDataProvider;
import com.ibm.eic.model.EICInstance;
import com.ibm.eic.model.EICInstanceEnumerator;
import com.ibm.eic.model.EICInstancePath;
import com.ibm.eic.model.EICKeyBinding;
import com.ibm.eic.model.EICProperty;
import com.ibm.eic.query.DirectComparisonHelper;
import com.ibm.eic.rcfdata.RelationshipListCriteria;
import com.ibm.eic.rcfdata.ResourceCollection;
import com.ibm.eic.rcfdata.ResourceCollectionCriteria;
import com.ibm.eic.rcfdata.ResourceInstance;
import com.ibm.eic.rcfdata.ResourceList;
import com.ibm.eic.rcfdata.ResourceListCriteria;
import com.ibm.eic.rcfproc.RCFGenerator;
import com.ibm.eic.rcfproc.ResourceCollectionParser;
import com.ibm.eic.service.ResourceCollectionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts a small class hierarchy into a map-backed provider and collects it through
 * ResourceCollectionManager. It then writes the collection to an RCF file and parses it back. Next
 * it changes one property, collects again, works out the delta between the two collections and
 * runs a filter on the collected OS. The first collection must be taken before Version is changed,
 * because the delta compares it against the second.
 */
public class CollectExample {

	/** Answers a class with its own instances and, as a deep enumeration does, those of its subclasses. */
	static class InMemoryProvider implements EICDataProvider {
		/**
		 * Maps each class name to the instances stored under that exact name; add replaces the
		 * whole list, so each class here holds one instance.
		 */
		final Map<String, List<EICInstance>> classes = new HashMap<String, List<EICInstance>>();
		/**
		 * Maps a class name to its direct parent; enumerateInstances follows these links upward
		 * only when deep is true.
		 */
		final Map<String, String> superclass = new HashMap<String, String>();

		/**
		 * Only className and deep shape the result; the other arguments are not read. Example:
		 * with Server mapped to ComputerSystem, a deep request for ComputerSystem returns srv1,
		 * while a shallow one returns nothing because no class is stored under that exact name.
		 */
		public EICInstanceEnumerator enumerateInstances(String className, boolean deep, boolean localOnly,
				boolean includeQualifiers, String[] propertyNames, boolean includeClassOrigin) {
			List<EICInstance> found = new ArrayList<EICInstance>();
			for (String c : classes.keySet()) {
				// With deep false the chain stops after the stored class itself; with deep true it
				// climbs through each recorded parent until a class has none.
				for (String k = c; k != null; k = deep ? superclass.get(k) : null) {
					if (k.equals(className)) {
						found.addAll(classes.get(c));
						// Once an ancestor matches, the rest of the chain is skipped, so each
						// stored class contributes its instances at most once.
						break;
					}
				}
			}
			// The order follows HashMap iteration over the stored classes, so callers get no fixed
			// order.
			return new EICInstanceEnumerator(found.toArray(new EICInstance[found.size()]));
		}

		/**
		 * The instance path carries a single key binding, Name, set to the given name. Calling add
		 * twice for one class discards the earlier instance.
		 */
		EICInstance add(String className, String name, EICProperty... props) throws Exception {
			EICInstancePath path = new EICInstancePath(null, null, className,
					new EICKeyBinding[] { new EICKeyBinding("Name", name) });
			// Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList to give
			// the instance a resizable property list.
			EICInstance instance = new EICInstance(path, new ArrayList<EICProperty>(Arrays.asList(props)), null);
			classes.put(className, new ArrayList<EICInstance>(Arrays.asList(instance)));
			return instance;
		}
	}

	/**
	 * Each call builds a new criteria object, and both retrievals get equal criteria. The delta
	 * tests show that differing criteria make the delta processor return CRITERIA_DIFFERENT and
	 * pass the new collection through.
	 */
	static ResourceCollectionCriteria criteria() {
		ResourceCollectionCriteria criteria = new ResourceCollectionCriteria("Inventory", null);
		criteria.addResourceLC(new ResourceListCriteria("ComputerSystem"));
		criteria.addResourceLC(new ResourceListCriteria("OperatingSystem"));
		// The relationship runs from OperatingSystem to ComputerSystem, and the provider's stored
		// instances are reached under these parent names through the superclass links.
		criteria.addRelationshipLC(new RelationshipListCriteria("runsOn", "OperatingSystem", "ComputerSystem"));
		return criteria;
	}

	public static void main(String[] args) throws Exception {
		InMemoryProvider provider = new InMemoryProvider();
		// Without these parent links, a deep enumeration by ComputerSystem or by the
		// relationship's parent class would not find the Server or relationship instances.
		provider.superclass.put("Server", "ComputerSystem");
		provider.superclass.put("OperatingSystemRunsOnServer", "OperatingSystemRunsOnComputerSystem");
		EICInstance server = provider.add("Server", "srv1", new EICProperty("Name", "srv1", 1),
				new EICProperty("UUID", "4c4c4544-0042", 1));
		EICInstance os = provider.add("OperatingSystem", "os1", new EICProperty("Name", "os1", 1),
				new EICProperty("Version", "7", 1));
		// The relationship's Source and Target properties hold the instance paths of os and
		// server, which link the two resources.
		provider.add("OperatingSystemRunsOnServer", "os1-srv1",
				new EICProperty("Source", os.getInstancePath()), new EICProperty("Target", server.getInstancePath()));

		// 1. Collect.
		ResourceCollection rc = ResourceCollectionManager.retrieveResourceCollection(criteria(), provider);
		// Sums the instances across every resource list. The relationship count printed next reads
		// only the first relationship list, which matches the single relationship criteria.
		int resources = 0;
		for (ResourceList list : rc.getResourceLists().values())
			resources += list.getInstances().size();
		System.out.println("Overall status: " + rc.getRcStatus().getOverallStatus() + ", resources: " + resources
				+ ", relationships: " + rc.getRelationshipLists().get(0).getRelationshipInsts().size());

		// 2. Write the collection to a file and parse it back.
		RCFGenerator.generateRCF(rc, args[0]);
		// Reads the same path that generateRCF just wrote, so args[0] must be given; without it
		// the array access throws.
		ResourceCollection parsed = (ResourceCollection) ResourceCollectionParser.parse(args[0]);
		System.out.println("Wrote " + args[0] + ", parsed back equivalent: " + rc.equivalent(parsed));

		// 3. Change the OS version, collect again and work out the delta.
		os.getProperty("Version").setValue("8");
		ResourceCollection again = ResourceCollectionManager.retrieveResourceCollection(criteria(), provider);
		// The old collection comes first; the result's collection holds only what changed, so the
		// loop below prints just the OperatingSystem entry with Version 8.
		ResourceCollectionDeltaResult delta = ResourceCollectionDeltaProcessor.processDeltas(rc, again);
		System.out.println("Delta result: " + delta.getDeltaProcessingResult() + " (2 = collection differs)");
		for (ResourceList list : delta.getCollection().getResourceLists().values())
			for (ResourceInstance changed : list.getInstances())
				System.out.println("Changed: " + changed.getResourceType() + " " + changed.getResourceName()
						+ ", Version " + changed.getProperty("Version").getValue());

		// 4. Query the collected OS.
		ResourceInstance collectedOs = again.getResourceLists().get("OperatingSystem").getInstances().get(0);
		// Runs against the instance from the second retrieval, which holds the changed Version.
		System.out.println("Version >= 6: " + DirectComparisonHelper.satisfiesExpression(collectedOs, "Version >= 6"));
	}
}
