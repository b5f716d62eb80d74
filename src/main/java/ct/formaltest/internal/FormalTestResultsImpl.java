/*
 * Collects formal test results in insertion order; results() hands out the live list, so later add
 * calls show up in it.
 */
package ct.formaltest.internal;

import ct.formaltest.FormalTestResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FormalTestResultsImpl implements FormalTestResults {

    List<FormalTestResult> results = new ArrayList<>();

    @Override
    public Collection<FormalTestResult> results() {
        return results;
    }

    public void add(FormalTestResult result) {
        results.add(result);
    }

}
