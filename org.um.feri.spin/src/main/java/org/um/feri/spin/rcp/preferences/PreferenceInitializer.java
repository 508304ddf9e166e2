/*
 * Sets the startup defaults for the Spin/Promela tooling. Three workbench-wide settings are
 * written directly, and the plugin's own preference store then gets default values for the Spin
 * executable, the Promela editor's keyword lists and colours, and the options of the automata,
 * simulation and verification dialogs. Only the default layer of the plugin store is touched, so
 * values a user has saved still take precedence. The pages and code that read these values must
 * use exactly the same keys.
 */
package org.um.feri.spin.rcp.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.internal.util.PrefUtil;
import org.um.feri.spin.rcp.framework.Activator;

/**
 * Called by the Eclipse preference runtime to fill in defaults; the class keeps no state of its
 * own.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Unlike the plugin store below, these three calls use setValue on the workbench stores,
		// so they replace the current value, not just the default, every time this method runs.
		PrefUtil.getInternalPreferenceStore().setValue("shouldPromptForEnablement", false);
		// Initialize the "DISABLE_OPEN_EDITOR_IN_PLACE" API preference.
		PrefUtil.getAPIPreferenceStore().setValue("DISABLE_OPEN_EDITOR_IN_PLACE", true);
		// Initialize the "SHOW_MEMORY_MONITOR" API preference.
		PrefUtil.getAPIPreferenceStore().setValue("SHOW_MEMORY_MONITOR", true);
		// setDefault only fills the default layer, so a value the user has stored for any of these
		// keys is left untouched; empty-string defaults leave the setting blank.
		IPreferenceStore store =Activator.getDefault()
				.getPreferenceStore();
		store.setDefault("stringSpinPath", "spin");
		store.setDefault("cCompilerPath", "");
		store.setDefault("spinVersion", "");
		store.setDefault("stringMSCViewerMessageParameterEnable", true);
		store.setDefault("integerMSCViewerRefreshInterval", 5);
		
		//set default color scheme
		RGB C_DEFAULT_DEFAULT = new RGB(0, 0, 0);
		// The colour locals exist only for the PreferenceConverter calls below; every one except
		// the default and comment colours is the same RGB(127, 0, 85).
		RGB C_COMMENTS_DEFAULT = new RGB(42, 0, 255);
		RGB C_META_TERMS_DEFAULT = new RGB(127, 0, 85);
		RGB C_DECLARATORS_RULE_DEFAULT = new RGB(127, 0, 85);
		RGB C_CONTROL_FLOW_DEFAULT = new RGB(127, 0, 85);
		RGB C_BASIC_STATEMENTS_DEFAULT = new RGB(127, 0, 85);
		RGB C_PREDEFINED_DEFAULT = new RGB(127, 0, 85);
		RGB C_EMBEDDED_C_CODE_DEFAULT = new RGB(127, 0, 85);
		RGB C_OMISSIONS_DEFAULT = new RGB(127, 0, 85);
		// Each keyword group is one space-separated string. The editor preference page pairs each
		// of these keys with a colour key, for example stringStringMetaTerms with
		// stringColorMetaTerms, so renaming a key means changing it in both files.
		store.setDefault("stringStringMetaTerms", "false inline ltl macros skip true");
		store.setDefault("stringStringDeclaratorsRule", "accept active arrays chan datatypes end hidden init local mtype never notrace priority proctype progress provided show trace typedef xr xs");
		store.setDefault("stringStringControlFlow", "atomic break d_step do od goto if fi labels separators sequence unless");
		store.setDefault("stringStringBasicStatements", "assert assign condition printf receive send");
		store.setDefault("stringStringPredefined", "_ _last _pid cond_expr else empty enabled eval full len nempty nfull np_ pc_value poll remoterefs run stdin timeout");
		store.setDefault("stringStringEmbeddedCCode", "c_code c_decl c_expr c_state c_track");
		store.setDefault("stringStringOmissions", "float hierarchy pointers probabilities procedures rand realtime scanf");
		// PreferenceConverter stores each RGB as text in the default layer, so readers should get
		// it back as an RGB through PreferenceConverter.
		PreferenceConverter.setDefault(store, "stringColorDefault", C_DEFAULT_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorMetaTerms", C_META_TERMS_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorControlFlow", C_CONTROL_FLOW_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorDeclaratorsRule", C_DECLARATORS_RULE_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorComments", C_COMMENTS_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorBasicStatements", C_BASIC_STATEMENTS_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorPredefined", C_PREDEFINED_DEFAULT);
		// This colour key does not follow the stringColor naming pattern but must stay exactly as
		// written, because the editor page refers to it by the same name.
		PreferenceConverter.setDefault(store, "stringEmbeddedEmbeddedCCode", C_EMBEDDED_C_CODE_DEFAULT);
		PreferenceConverter.setDefault(store, "stringColorOmissions", C_OMISSIONS_DEFAULT);


		//pan verify code generation
		store.setDefault("stringAutomataFileFormat", "pdf"); //$NON-NLS-1$
		// Integer defaults use the int overload of setDefault, while the statement-merging flag
		// below is stored as the string "1". A reader must use the matching getter for each key.
		store.setDefault("stringAutomataViewDialog", 0);
		store.setDefault("stringTurnOffStatementMerging", "1"); //$NON-NLS-1$
		Point A_PREVIOUS_SHELL_LOCATION_DEFAULT = new Point(0, 300);
		// The shell location is stored as a Point with x 0 and y 300 through PreferenceConverter;
		// the simulation section keeps a separate key with the same default.
		PreferenceConverter.setDefault(store, "stringApreviousShellLocation", A_PREVIOUS_SHELL_LOCATION_DEFAULT); //$NON-NLS-1$
		
		//simulate trail preference page
		store.setDefault("stringSimRandomGuided", 0);
		store.setDefault("stringSimSetTheSeed", 0);
		// The seed value 123 is stored independently of stringSimSetTheSeed, which defaults to 0.
		store.setDefault("stringSimSeedValue", 123);
		store.setDefault("stringPrintSeedValue", 0);
		store.setDefault("stringSimPanFile", 0);
		store.setDefault("stringSimFile", "");
		store.setDefault("stringSimStepsSkipped", 0);
		store.setDefault("maximumNumberOfSteps", 10000);
		store.setDefault("stringSimBlockLoses", 0);
		store.setDefault("trackGlobalVariables", 1);
		store.setDefault("trackLocalVariables", 1);
		store.setDefault("veryVerboseTracking", 0);
		store.setDefault("suppressDetails", 0);
		store.setDefault("suppressPrintStatements", 0);
		store.setDefault("stringRenameMessages", "");
		store.setDefault("stringJoinProcesses", "");
		store.setDefault("stringSelectedModel", "");
		store.setDefault("stringExtraSpinOptions", "");
		store.setDefault("stringUsepanToSimulate", 0);
		store.setDefault("stringPanExecuteTrailOptions", "");
		Point SIM_PREVIOUS_SHELL_LOCATION_DEFAULT = new Point(0, 300);
		PreferenceConverter.setDefault(store, "stringSimpreviousShellLocation", SIM_PREVIOUS_SHELL_LOCATION_DEFAULT); //$NON-NLS-1$
		
		//verification preference page
		store.setDefault("stringProfile", "Default");
		store.setDefault("stringSafetyLiveness", 0);
		store.setDefault("stringAssertions", 1);
		store.setDefault("stringInvalidEndstates", 1);
		store.setDefault("stringNonProgressAcceptance", 1);
		store.setDefault("stringWeakFairness", 0);
		store.setDefault("stringApplyNeverClaim", 0);
		store.setDefault("stringReportUnreachableCode", 1);
		store.setDefault("stringCheckXRXS", 0);
		store.setDefault("stringExhaustiveSupertraceHash", 0);
		store.setDefault("stringMinimizedAutomata", 0);
		store.setDefault("stringCollapseCompression", 0);
		store.setDefault("stringBlockLoses", 0);
		store.setDefault("stringLTLNC", 0);
		store.setDefault("stringLTLFormulaName", "");
		store.setDefault("stringLTLFormula", "");
		store.setDefault("stringOneLineLTLFormula", "");
		store.setDefault("stringNeverClaim", "");
		// These sizing limits are stored as integers even though their keys begin with "string",
		// so the key prefix says nothing about the stored type.
		store.setDefault("stringPhysicalMemory", 1024);
		store.setDefault("stringEsitmatedStateSpace", 1000);
		store.setDefault("stringMaximumSearch", 10000);
		store.setDefault("stringNRHashFunctions", 3);
		store.setDefault("stringSizeMinimalAutomaton", 100);

		store.setDefault("stringExtraVerifier", "");
		// Of the three extra-option strings, only the compile-time one has a non-empty default,
		// the -O2 flag.
		store.setDefault("stringExtraCompileTime", "-O2");
		store.setDefault("stringExtraRuntime", "");
		
		store.setDefault("stringStopError", 0);
		store.setDefault("stringStopErrorValue", 1);
		store.setDefault("stringSaveAllError", 0);
		store.setDefault("stringAddComplexityProfiling", 0);
		store.setDefault("stringComputeVariableRanges", 0);
		store.setDefault("stringUseBreadthFirstSearch", 0);
		store.setDefault("stringIterativeSearchForShortTrail", 0);
		store.setDefault("stringBoundedContextSwitching", 0);
		store.setDefault("stringBoundedContextSwitchingValue", 0);
		store.setDefault("stringUsePartialOrder", 1);
		store.setDefault("stringApplyIterativeBitstateSearchRefinement", 0);
		store.setDefault("stringBiterateSwarmRun", 0);
		store.setDefault("stringNumberOfParallelRuns", 10);
		store.setDefault("stringIncrementWEveryMRuns", 1);
		store.setDefault("stringStateTablesVersion", 0);
	}

}
