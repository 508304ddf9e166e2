package org.um.feri.spin.rcp.spin_comm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.console.MessageConsoleStream;
import org.um.feri.spin.rcp.framework.Activator;
import org.um.feri.spin.rcp.preferences.PreferenceConstants;

/**
 * Verifies a Promela model with the saved verification settings: Spin
 * generates the verifier pan.c, the C compiler builds pan and pan searches the
 * state space (or Spin does all three with -run for iterative bitstate search
 * refinement). Runs as a job; commands and output go to the Verification
 * console and an error found leaves the trail file beside the model.
 */
public class Verification {

	IPreferenceStore store;
	private File folder;
	private MessageConsoleStream stream;
	// options of Spin, compile-time directives of pan.c and run-time options of pan
	private List<String> spinOptions = new ArrayList<String>();
	private List<String> directives = new ArrayList<String>();
	private List<String> panOptions = new ArrayList<String>();

	public Verification(String location) {
		store = Activator.getDefault().getPreferenceStore();
		File model = new File(location);
		folder = model.getParentFile();
		stream = SpinProcess.openConsole(location, "Verification");
		setOptions();
		final boolean spinRun = store.getInt(PreferenceConstants.V_APPLY_ITERATIVE_BITSTATE_SEARCH_REFINEMENT) == 1;

		final List<String> spin = new ArrayList<String>();
		spin.add(store.getString(PreferenceConstants.S_SPIN_PATH));
		// pan.c compiled with -DPEG (complexity profiling) must be generated with -o3
		if (store.getInt(PreferenceConstants.V_ADD_COMPLEXITY_PROFILING) == 1)
			spin.add("-o3");
		if (spinRun) {
			// spin -run generates, compiles and runs pan itself
			spin.addAll(spinOptions);
			spin.add("-run");
			spin.add((store.getInt(PreferenceConstants.V_BITERATE_SWARM_RUN) == 0 ? "-biterate" : "-swarm")
					+ store.getString(PreferenceConstants.V_NUMBER_OF_PARALLEL_RUNS) + ","
					+ store.getString(PreferenceConstants.V_INCREMENT_W_EVERY_M_RUNS));
			spin.addAll(directives);
			spin.addAll(panOptions);
		} else {
			spin.add("-a");
			spin.addAll(spinOptions);
		}
		spin.add(model.getName());

		final List<String> compiler = new ArrayList<String>();
		compiler.add(SpinProcess.toolPath(PreferenceConstants.S_C_COMPILER_PATH, "gcc"));
		compiler.addAll(directives);
		compiler.add("-o");
		compiler.add("pan");
		compiler.add("pan.c");

		final List<String> pan = new ArrayList<String>();
		pan.add(new File(folder, "pan").getPath());
		pan.addAll(panOptions);

		Job job = new Job("Verification") {
			protected IStatus run(IProgressMonitor monitor) {
				if (SpinProcess.run(folder, stream, null, spin.toArray(new String[0])) != 0)
					stream.println("Spin could not generate the verifier.");
				else if (!spinRun) {
					if (SpinProcess.run(folder, stream, null, compiler.toArray(new String[0])) != 0)
						stream.println("The C compiler could not build pan.");
					else
						SpinProcess.run(folder, stream, null, pan.toArray(new String[0]));
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	// maps the settings to the options of Spin and pan as iSpin does
	private void setOptions() {
		if (store.getInt(PreferenceConstants.V_BLOCKS_LOSES) == 1)
			spinOptions.add("-m");
		if (store.getInt(PreferenceConstants.V_APPLY_NEVER_CLAIM) == 1) {
			int claim = store.getInt(PreferenceConstants.V_LTL_NC);
			String formula = store.getString(PreferenceConstants.V_LTL_FORMULA).trim();
			String formulaFile = store.getString(PreferenceConstants.V_ONE_LINE_LTL_FORMULA).trim();
			String claimFile = store.getString(PreferenceConstants.V_NEVER_CLAIM).trim();
			// without a formula or file Spin uses the claims and ltl properties of the model
			if (claim == 0 && formula.length() > 0) {
				spinOptions.add("-f");
				spinOptions.add(formula);
			} else if (claim == 1 && formulaFile.length() > 0) {
				spinOptions.add("-F");
				spinOptions.add(formulaFile);
			} else if (claim == 2 && claimFile.length() > 0) {
				spinOptions.add("-N");
				spinOptions.add(claimFile);
			}
			if (store.getString(PreferenceConstants.V_LTL_FORMULA_NAME).trim().length() > 0)
				panOptions.add("-N" + store.getString(PreferenceConstants.V_LTL_FORMULA_NAME).trim());
		} else {
			directives.add("-DNOCLAIM");
		}
		spinOptions.addAll(tokens(store.getString(PreferenceConstants.V_EXTRA_VERIFIER)));

		directives.add("-DMEMLIM=" + store.getString(PreferenceConstants.V_PHYSICAL_MEMORY));
		if (store.getInt(PreferenceConstants.V_SAFETY_LIVENESS) == 0) {
			directives.add("-DSAFETY");
		} else {
			if (store.getInt(PreferenceConstants.V_NON_PROGRESS_ACCEPTANCE) == 0) {
				directives.add("-DNP");
				panOptions.add("-l");
			} else {
				panOptions.add("-a");
			}
			if (store.getInt(PreferenceConstants.V_WEAK_FAIRNESS) == 1)
				panOptions.add("-f");
		}
		if (store.getInt(PreferenceConstants.V_ASSERTIONS) == 0)
			panOptions.add("-A");
		if (store.getInt(PreferenceConstants.V_INVALID_ENDSTATES) == 0)
			panOptions.add("-E");
		if (store.getInt(PreferenceConstants.V_CHECK_XR_RS_ASSERTIONS) == 0)
			directives.add("-DXUSAFE");

		// storage mode: 0 exhaustive, 1 supertrace/bitstate, 2 hash-compact
		int storage = store.getInt(PreferenceConstants.V_EXHAUSTIVE_SUPERTRACE_HASH);
		if (storage == 1) {
			directives.add("-DBITSTATE");
			panOptions.add("-k" + store.getString(PreferenceConstants.V_NR_HASH_FUNCTIONS));
			panOptions.add("-w" + (10 + log2(store.getInt(PreferenceConstants.V_ESTIMATED_STATE_SPACE))));
		} else if (storage == 2) {
			directives.add("-DHC4");
		}
		if (store.getInt(PreferenceConstants.V_MINIMIZED_AUTOMATA) == 1)
			directives.add("-DMA=" + store.getString(PreferenceConstants.V_SIZE_MINIMAL_AUTOMATON));
		if (store.getInt(PreferenceConstants.V_COLLAPSE_COMPRESSION) == 1)
			directives.add("-DCOLLAPSE");
		panOptions.add("-m" + store.getString(PreferenceConstants.V_MAXIMUM_SEARCH));

		if (store.getInt(PreferenceConstants.V_STOP_ERROR) == 0)
			panOptions.add("-c" + store.getString(PreferenceConstants.V_STOP_ERROR_VALUE));
		else
			panOptions.add("-c0");
		if (store.getInt(PreferenceConstants.V_SAVE_ALL_ERROR_TRAILS) == 1)
			panOptions.add("-e");
		if (store.getInt(PreferenceConstants.V_ADD_COMPLEXITY_PROFILING) == 1)
			directives.add("-DPEG");
		if (store.getInt(PreferenceConstants.V_COMPUTE_VARIABLE_RANGES) == 1)
			directives.add("-DVAR_RANGES");

		if (store.getInt(PreferenceConstants.V_USE_BREADTH_FIRST_SEARCH) == 1)
			directives.add("-DBFS");
		if (store.getInt(PreferenceConstants.V_USE_PARTIAL_ORDER) == 0)
			directives.add("-DNOREDUCE");
		if (store.getInt(PreferenceConstants.V_ITERATIVE_SEARCH_FOR_SHORT_TRAIL) == 1) {
			directives.add("-DREACH");
			panOptions.add("-i");
		}
		if (store.getInt(PreferenceConstants.V_BOUNDED_CONTEXT_SWITCHING) == 1) {
			directives.add("-DBCS");
			panOptions.add("-L" + store.getString(PreferenceConstants.V_BOUNDED_CONTEXT_SWITCHING_VALUE));
		}
		if (store.getInt(PreferenceConstants.V_REPORT_UNREACHABLE_CODE) == 0)
			panOptions.add("-n");
		directives.addAll(tokens(store.getString(PreferenceConstants.V_EXTRA_COMPILE_TIME)));
		panOptions.addAll(tokens(store.getString(PreferenceConstants.V_EXTRA_RUNTIME)));
	}

	// the options typed in a text field
	private List<String> tokens(String options) {
		List<String> tokens = new ArrayList<String>();
		for (String token : options.trim().split("\\s+"))
			if (token.length() > 0)
				tokens.add(token);
		return tokens;
	}

	// smallest n with 2^n >= states, as iSpin computes the -w of a bitstate run
	private int log2(int states) {
		int n = 0;
		while ((1L << n) < states)
			n++;
		return n;
	}
}
