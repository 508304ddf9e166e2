/*
 * Holds the string keys under which the plug-in's preference values are stored and read, grouped
 * by comments into Spin paths, MSC viewer, colour and string syntax, automata view, simulation,
 * verification and state tables. Pages such as the automata and MSC viewer pages pass these
 * constants to the preference store, so changing a key's string makes values saved under the old
 * string unreachable. The type word at the start of a key string does not decide how its value is
 * read: callers pick getString, getInt or getBoolean themselves.
 */
package org.um.feri.spin.rcp.preferences;

/**
 * Contains only static constants, so nothing here needs an instance.
 */
public class PreferenceConstants {
	//	SPIN 
	public static final String S_SPIN_PATH = "stringSpinPath";
	/**
	 * Key strings need not follow the type-prefix pattern; this key, the version key and several
	 * simulation keys have no type word at all.
	 */
	public static final String S_C_COMPILER_PATH = "cCompilerPath";
	public static final String S_DOT_PATH = "stringDotPath";
	public static final String S_SPIN_VERSION = "spinVersion";
	
	//	MSC Viewer
	public static final String M_MSCVIEWER_PARAMETER_ENABLED = "stringMSCViewerMessageParameterEnable";
	/**
	 * Its integer prefix and the string prefix of the key above both differ from how they are
	 * used: the MSC viewer page stores this interval as text and the parameter setting as a
	 * boolean.
	 */
	public static final String M_MSCVIEWER_REFRESH_INTERVAL = "integerMSCViewerRefreshInterval";
	
	//	Color syntax
	public static final String C_DEFAULT = "stringColorDefault";
	/**
	 * The C_ prefix marks the colour keys; each has a matching S_ key in the string syntax group
	 * below except C_DEFAULT and C_COMMENTS.
	 */
	public static final String C_META_TERMS = "stringColorMetaTerms";
	public static final String C_CONTROL_FLOW = "stringColorControlFlow";
	public static final String C_DECLARATORS_RULE = "stringColorDeclaratorsRule";
	public static final String C_COMMENTS = "stringColorComments";
	public static final String C_BASIC_STATEMENTS= "stringColorBasicStatements";
	public static final String C_PREDEFINED = "stringColorPredefined";
	public static final String C_EMBEDDED_C_CODE = "stringEmbeddedEmbeddedCCode";
	public static final String C_OMISSIONS = "stringColorOmissions";
	
	//	String syntax
	public static final String S_META_TERMS = "stringStringMetaTerms";
	/**
	 * The S_ prefix here is shared with the Spin path keys above, so the prefix alone does not
	 * tell which group a key belongs to.
	 */
	public static final String S_CONTROL_FLOW = "stringStringControlFlow";
	public static final String S_DECLARATORS_RULE = "stringStringDeclaratorsRule";
	public static final String S_BASIC_STATEMENTS = "stringStringBasicStatements";
	public static final String S_PREDEFINED = "stringStringPredefined";
	public static final String S_EMBEDDED_C_CODE = "stringStringEmbeddedCCode";
	public static final String S_OMISSIONS = "stringStringOmissions";
	
	//	Automata view
	public static final String A_AUTOMATA_FILE_FORMAT = "stringAutomataFileFormat";
	/**
	 * Holds an int despite its string prefix: the automata page reads it with getInt, where 0
	 * means show the dialog, and writes 0 or 1.
	 */
	public static final String A_AUTOMATA_VIEW_DIALOG = "stringAutomataViewDialog";
	/**
	 * The automata page stores this as the string "1" or "0" rather than as a boolean.
	 */
	public static final String A_TURN_OFF_STATEMENT_MERGING = "stringTurnOffStatementMerging";
	/**
	 * Automata and simulation each have their own previous-shell-location key, so the two values
	 * are kept apart.
	 */
	public static final String A_PREVIOUS_SHELL_LOCATION = "stringApreviousShellLocation";
	
	//	Simulation
	public static final String SIM_RANDOM_GUIDED = "stringSimRandomGuided";
	public static final String SIM_SET_THE_SEED = "stringSimSetTheSeed";
	public static final String SIM_SEED_VALUE = "stringSimSeedValue";
	public static final String SIM_PRINT_SEED_VALUE = "stringPrintSeedValue";
	public static final String SIM_PAN_FILE = "stringSimPanFile";
	public static final String SIM_FILE = "stringSimFile";
	public static final String SIM_STEPS_SKIPPED = "stringSimStepsSkipped";
	public static final String SIM_MAX_NO_STEPS = "maximumNumberOfSteps";
	public static final String SIM_BLOCKS_LOSES = "stringSimBlockLoses";
	public static final String SIM_TRACK_GLOBAL_VARIABLES = "trackGlobalVariables";
	public static final String SIM_TRACK_LOCAL_VARIABLES = "trackLocalVariables";
	public static final String SIM_VERY_VERBOSE_TRACKING = "veryVerboseTracking";
	public static final String SIM_SUPPRESS_DETAILS = "suppressDetails";
	public static final String SIM_SUPPRESS_PRINT_STATEMENTS = "suppressPrintStatements";
	public static final String SIM_RENAME_MESSAGES = "stringRenameMessages";
	public static final String SIM_JOIN_PROCESSES = "stringJoinProcesses";
	public static final String SIM_SELECTED_MODEL = "stringSelectedModel";
	public static final String SIM_EXTRA_SPIN_OPTIONS = "stringExtraSpinOptions";
	public static final String SIM_USE_PAN_TO_SIMULATE = "stringUsepanToSimulate";
	public static final String SIM_PAN_EXECUTE_TRAIL_OPTIONS = "stringPanExecuteTrailOptions";
	public static final String SIM_PREVIOUS_SHELL_LOCATION = "stringSimpreviousShellLocation";
	
	//	Verification
	public static final String V_PROFILE = "stringProfile";
	//	Safety / liveness verification
	public static final String V_SAFETY_LIVENESS = "stringSafetyLiveness";
	/**
	 * All keys share one flat namespace, so each string here must differ from every other to keep
	 * the values apart; the comments only group them visually.
	 */
	public static final String V_ASSERTIONS = "stringAssertions";
	public static final String V_INVALID_ENDSTATES = "stringInvalidEndstates";
	public static final String V_NON_PROGRESS_ACCEPTANCE = "stringNonProgressAcceptance";
	public static final String V_WEAK_FAIRNESS = "stringWeakFairness";
	//	LTL properties
	public static final String V_APPLY_NEVER_CLAIM = "stringApplyNeverClaim";
	public static final String V_REPORT_UNREACHABLE_CODE = "stringReportUnreachableCode";
	/**
	 * The key string is shorter than the constant name, as with several others, so code must refer
	 * to the constant rather than derive the key from its name.
	 */
	public static final String V_CHECK_XR_RS_ASSERTIONS = "stringCheckXRXS";
	public static final String V_LTL_NC = "stringLTLNC";
	public static final String V_LTL_FORMULA_NAME = "stringLTLFormulaName";
	public static final String V_LTL_FORMULA = "stringLTLFormula";
	public static final String V_LTL_FORMULA_DEFINE = "stringLTLFormulaDefine";
	public static final String V_ONE_LINE_LTL_FORMULA = "stringOneLineLTLFormula";
	
	//	Stage I-III parameters
	public static final String V_EXHAUSTIVE_SUPERTRACE_HASH = "stringExhaustiveSupertraceHash";
	public static final String V_MINIMIZED_AUTOMATA = "stringMinimizedAutomata";
	public static final String V_COLLAPSE_COMPRESSION = "stringCollapseCompression";
	public static final String V_BLOCKS_LOSES = "stringBlockLoses";
	
	//	Stage IV parameters 
	public static final String V_USER_PARAMETERS = "stringUserParams";
	public static final String V_COMPILE_TIME = "stringCompileTime";
	public static final String V_RUN_TIME = "stringRunTime";
	public static final String V_NEVER_CLAIM = "stringNeverClaim";
	public static final String V_PHYSICAL_MEMORY = "stringPhysicalMemory";
	public static final String V_ESTIMATED_STATE_SPACE = "stringEsitmatedStateSpace";
	public static final String V_MAXIMUM_SEARCH = "stringMaximumSearch";
	public static final String V_NR_HASH_FUNCTIONS = "stringNRHashFunctions";
	public static final String V_SIZE_MINIMAL_AUTOMATON = "stringSizeMinimalAutomaton";
	public static final String V_EXTRA_VERIFIER = "stringExtraVerifier";
	
	//	Advance parameters 
	public static final String V_EXTRA_COMPILE_TIME = "stringExtraCompileTime";
	public static final String V_EXTRA_RUNTIME = "stringExtraRuntime";
	public static final String V_STOP_ERROR = "stringStopError";
	/**
	 * A separate key from V_STOP_ERROR above, so the two settings are saved and read
	 * independently.
	 */
	public static final String V_STOP_ERROR_VALUE = "stringStopErrorValue";
	public static final String V_SAVE_ALL_ERROR_TRAILS = "stringSaveAllError";
	public static final String V_ADD_COMPLEXITY_PROFILING  =  "stringAddComplexityProfiling";
	public static final String V_COMPUTE_VARIABLE_RANGES =  "stringComputeVariableRanges";
	public static final String V_USE_BREADTH_FIRST_SEARCH =  "stringUseBreadthFirstSearch";
	public static final String V_ITERATIVE_SEARCH_FOR_SHORT_TRAIL =    "stringIterativeSearchForShortTrail";
	public static final String V_BOUNDED_CONTEXT_SWITCHING =   "stringBoundedContextSwitching";
	public static final String V_BOUNDED_CONTEXT_SWITCHING_VALUE = "stringBoundedContextSwitchingValue";
	public static final String V_USE_PARTIAL_ORDER =  "stringUsePartialOrder";
	public static final String V_APPLY_ITERATIVE_BITSTATE_SEARCH_REFINEMENT = "stringApplyIterativeBitstateSearchRefinement";
	public static final String V_BITERATE_SWARM_RUN =  "stringBiterateSwarmRun";
	public static final String V_NUMBER_OF_PARALLEL_RUNS = "stringNumberOfParallelRuns";
	public static final String V_INCREMENT_W_EVERY_M_RUNS  = "stringIncrementWEveryMRuns";
	
	//	Additional parameters 
	public static final String V_TEXT = "veriText";
	
	//	State tables
	public static final String ST_STATE_TABLES_VERSION =  "stringStateTablesVersion";
}
