/*
 * Interprets a compiled stack program bar by bar over a quote series, producing indicator outputs
 * and, for the indicator kind, orders and positions through a PositionManager. setup links the
 * program and allocates a stack of 64 float series, execute walks the bars from a start bar to a
 * limit and runs the instruction list once per bar over a window of bars [startBar, endBar), and
 * finish lifts the results off the stack. Program variables live in per-label series that carry
 * their value to the next bar; for the main program they are kept so a later rebuilding call can
 * resume near the last saved bar. Function-call opcodes re-enter execute on the same stack, and
 * any failure returns false with a message in error.
 */
package app.ui;

import General.Quote;
import General.StartApplet;
import General.TextsManager;

// Executes indicators that have been created in the ProBuilder.
public final class ProBuilderExecutor {

    /**
     * Optional dialog. When it is null no progress is shown and the cancel check in execute is
     * skipped; its bar is driven only by a full build of the main program.
     */
    private ProgressDialog progress;
    /**
     * Linker taken from the main program's provider; setup links through it, and opcodes 504 and
     * 505 fetch called functions from it by index.
     */
    private FunctionLinker program;
    /**
     * Main program. Calls of execute with this very object, compared by reference, save their
     * variables for rebuilding and update progress; called functions do neither.
     */
    public IndicatorData2 expression;
    
    /**
     * Scratch argument slots, 32 of each, filled by the pop helpers and read by the indicator call
     * that follows; every instruction overwrites them, so nothing is kept from one instruction to
     * the next.
     */
    private float floatArgs[];
    private int intArgs[];
    
    /**
     * Number of bars; every stack series and variable series is this long.
     */
    public int quoteCount;
    /**
     * Bar data and indicator routines, built in setup and reloaded by reset; most 1xx and 6xx
     * opcodes read from or compute through it.
     */
    public IndicatorSeries2 quoteData;
    /**
     * Created in setup only for the indicator kind, so the 55x opcodes and the order handling at
     * the start of each bar rely on that kind.
     */
    public PositionManager tracker;
    
    /**
     * Execution fails as soon as stackTop reaches this value after an instruction, so at most 63
     * series can be held at once.
     */
    private final static int STACK_SIZE = 64;
    /**
     * Each entry is a whole series indexed by bar, so one operation can fill many bars at once.
     * Entries are reused rather than cleared, so values written on earlier bars stay in place
     * outside the window being written.
     */
    private float stack[][];
    /**
     * Index of the next free series; the top value is stack[stackTop-1]. execute never resets it
     * between bars, so each bar's pass starts where the previous pass left the stack, and finish
     * reads outputs from the lowest slots.
     */
    private int stackTop;

    /**
     * Instruction being run, kept as a field so decorateError can describe it.
     */
    private Instruction instruction;

    /**
     * Variable series of the last main-program run; a rebuilding run reuses them or copies them
     * into longer arrays.
     */
    private float savedValues[][];
    /**
     * One flag per variable; it turns false once a deferred store has written the whole series,
     * which stops the bar-to-bar carry-over from overwriting it.
     */
    private boolean savedValid[];
    /**
     * Bar count when savedValues was recorded; a rebuilding run restarts from its last bar.
     */
    public int savedLength;

    /**
     * Message of the last failure; it is set to an empty string when the user cancels.
     */
    public String error;
    public ListStack summary;
    	
    /**
     * Filled by finish for the indicator kind: totals hold each bar's price plus the first row of
     * values, baseValues the first row of quantities.
     */
    public float totals[];
    public float baseValues[];
    /**
     * Filled by finish for the price kind from the lowest stack slots; secondary entries exist
     * only for non-standard labels.
     */
    public float primaryOutputs[][];
    public float secondaryOutputs[][];
    /**
     * Per primary output, the index of its first finite value; from there on the series is forward
     * filled.
     */
    public int firstValid[];

    // Append the description of the current instruction to an error message.
    private String decorateError(String s) {
        // Used for argument errors, so the message ends with the description of the instruction
        // that failed.
        return s + instruction.describe();
    }

    // Copy the top numArgs stack values at the given bar into intArgs,
    // rounded to integers.
    private void loadIntArgs(int numArgs, int bar) {
        // Values are read, not popped, at the given bar, and intArgs[0] gets the deepest one so
        // arguments keep their source order. With stackTop 5 and numArgs 2, slots 3 and 4 go to
        // intArgs[0] and intArgs[1]; 2.6 would round to 3.
        for (int i = 0; i < numArgs; i++)
            intArgs[i] = Math.round(stack[stackTop-numArgs+i][bar]);
    }

    /**
     * Pops one value at the bar and accepts it only as a positive whole number in intArgs[0]: 14.0
     * passes, while 0, -3, 2.5 and NaN fail, NaN because it is not greater than 0. On failure the
     * value has already been popped and error is set.
     */
    private boolean popIntArg(int bar) {
        float value = stack[--stackTop][bar];
        if (value > 0 && Math.round(value) == value)
            intArgs[0] = Math.round(value);
        else {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGINT"));
            return false;
        }

        return true;
    }

    /**
     * The top value becomes intArgs[1] and the one below it intArgs[0], so the argument written
     * first in the program lands first. Both must be positive whole numbers; the first bad one
     * sets error and ends the pop with the stack already lowered.
     */
    private boolean popTwoIntArgs(int bar) {
        float value = stack[--stackTop][bar];
        if (value > 0 && Math.round(value) == value)
            intArgs[1] = Math.round(value);
        else {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
            return false;
        }

        value = stack[--stackTop][bar];
        if (value > 0 && Math.round(value) == value)
            intArgs[0] = Math.round(value);
        else {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
            return false;
        }

        return true;
    }

    /**
     * Pops a float from the top into floatArgs[0], then two whole numbers into intArgs[1] and
     * intArgs[0]. The float only has to be above zero, so 0.5 passes, while the integers follow
     * the same rule as popIntArg.
     */
    private boolean popFloatAndTwoIntArgs(int bar) {
        float[] args = floatArgs;
        args[0] = stack[--stackTop][bar];
        if (args[0] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        float value = stack[--stackTop][bar];
        if (value > 0 && Math.round(value) == value)
            intArgs[1] = Math.round(value);
        else {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
            return false;
        }

        value = stack[--stackTop][bar];
        if (value > 0 && Math.round(value) == value)
            intArgs[0] = Math.round(value);
        else {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
            return false;
        }

        return true;
    }

    /**
     * Pops three values into floatArgs[2], [1] and [0] in that order, so floatArgs[0] is the
     * deepest; each must be above zero and the first failure stops the pops.
     */
    private boolean popThreeFloatArgs(int bar) {
        floatArgs[2] = stack[--stackTop][bar];
        if (floatArgs[2] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        floatArgs[1] = stack[--stackTop][bar];
        if (floatArgs[1] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        floatArgs[0] = stack[--stackTop][bar];
        if (floatArgs[0] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        return true;
    }

    // Pops one positive integer argument from under the top series and
    // moves that series down into the argument's slot.
    private boolean runWithIntArg(int bar) {
        // Save the top series.
        float[] output = stack[--stackTop];

        // After the argument is popped stackTop points at the argument's slot. The saved series is
        // copied there over all bars and stackTop is raised again, so the stack ends one slot
        // lower with the input series on top, ready to be transformed in place. On failure the
        // stack is left two slots lower.
        if (!popIntArg(bar))
            return false;

        // Move the saved series down into the argument's slot.
        IndicatorSeries2.copyFloatRange(stack[stackTop++], output, 0, quoteCount);

        return true;
    }

    // Pops one positive floating point argument from under the top series
    // and moves that series down into the argument's slot.
    private boolean runWithFloatArg (int bar) {
        // Same stack shuffle as runWithIntArg, but the argument only needs to be above zero, so
        // fractional values such as 0.5 are accepted into floatArgs[0].
        float output[] = stack[--stackTop];

        floatArgs[0] = stack[--stackTop][bar];
        if (floatArgs[0] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        // Move the saved series down into the argument's slot.
        IndicatorSeries2.copyFloatRange(stack[stackTop++], output, 0, quoteCount);
        return true;
    }

    /**
     * Pops the series, then two positive integers, top one into intArgs[1], and moves the series
     * into the deepest argument's slot, so the stack shrinks by two.
     */
    private boolean runWithTwoIntArgs(int bar) {
        float output[] = stack[--stackTop];

        if (!popTwoIntArgs(bar))
            return false;

        // Move the saved series down into the arguments' slot.
        IndicatorSeries2.copyFloatRange(stack[stackTop++], output, 0, quoteCount);

        return true;
    }

    // Pops one integer argument, then two floating point arguments from
    // under the top series and moves that series down into their slot.
    private boolean runWithIntAndFloatArgs(int bar) {

        // The series is taken first because the arguments sit beneath it; its array reference is
        // kept while the pops below lower stackTop past its slot.
        float output[] = stack[--stackTop];

        // The integer is on top, so in source order it is the last argument; the two floats
        // beneath it go into floatArgs[1] and then floatArgs[0].
        if (!popIntArg(bar))
            return false;


        float[] args = floatArgs;
        args[1] = stack[--stackTop][bar];
        if (args[1] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        // Pop the second floating point argument from the stack.
        args[0] = stack[--stackTop][bar];
        if (args[0] <= 0f) {
            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
            return false;
        }

        // Move the saved series down into the arguments' slot.
        IndicatorSeries2.copyFloatRange(stack[stackTop++], output, 0, quoteCount);

        return true;
    }

    // Run a program over the bars.
    //		program: Code to run.
    //		inputs: Initial values of the program's variables.
    //		priceData: Series pushed by opcode 106.
    //		limit: Last bar to calculate.
    //		rebuilding: Continue from the last saved bar of the main
    //			program's variables.
    public boolean execute(IndicatorData2 program, float inputs[], float priceData[], int limit, boolean rebuilding) {

        // A new cache is made on every call, so cached block results are never shared between
        // calls, including recursive function calls.
        SeriesBuffer objBuffer = new SeriesBuffer(quoteCount);

        // First bar to compute; it stays 0 unless the main program is being rebuilt.
        int start = 0;

        float outputs[][];
        boolean enabled[];

        // One variable series per output label of the program being run.
        int labelCount = program.getOutputCount();

        // Rebuilding only applies to the main program; a called function always starts fresh from
        // bar 0.
        if (rebuilding && program == this.expression) {
            outputs = new float[labelCount][];

            for (int counter = 0; counter < labelCount; counter ++) {
                // With an unchanged bar count the saved arrays are used directly, so this run
                // writes into the very arrays savedValues holds.
                if (quoteCount == savedLength) {	// Reuse the old buffer.
                    outputs[counter] = savedValues[counter];
                } else {						// Enlarge the old buffer.
                    outputs[counter] = new float[quoteCount];
                    // Only the first savedLength bars are carried over; the newer bars start at 0
                    // and are filled by the carry-over as they are computed.
                    System.arraycopy(savedValues[counter], 0, outputs[counter], 0, savedLength);
                }
            }

            enabled = savedValid;

            // For either kind the run restarts at the last previously computed bar, which is
            // redone. Example: 500 bars saved and limit 502 now, bars 499 to 502 are run; for any
            // other kind start stays 0.
            if (program.isPriceKind())
                start = savedLength - 1;
            if (program.isIndicatorKind())
                start = savedLength - 1;
        } else {
            // Fresh run: each variable holds its input value on every bar, or 0 once the inputs
            // array runs out.
            outputs = new float[labelCount][quoteCount];
            enabled = new boolean[labelCount];

            for (int n = 0; n < labelCount; n ++) {
                // Every variable starts enabled, so it carries over from bar to bar until a
                // deferred store disables it.
                enabled[n] = true;

                if (n < inputs.length) {
                    for (int counter = 0; counter < quoteCount; counter ++)
                        outputs[n][counter] = inputs[n];
                } else {
                    for (int counter = 0; counter < quoteCount; counter ++)
                        outputs[n][counter] = 0f;
                }
            }
        }

        if (program == this.expression) {
            // Recorded before the bar loop, so the references are in place even when the loop
            // returns early on an error or a cancel.
            savedValues = outputs;
            savedValid = enabled;
            savedLength = quoteCount;

            if (!rebuilding && progress != null) {
                // The progress bar is only set up on a full build; limit is the bar at which it is
                // complete.
                progress.progressBar.setMaximum(limit);
            }
        }

        int opCount = program.getOpCount();

        int bar;
        // Bars run in order because variables, positions and orders carry state from one bar to
        // the next; the loop includes limit itself.
        for (bar = start; bar <= limit; bar ++) {
            // Carry each enabled variable over from the previous bar.
            if (bar != 0)
            for (int n = 0; n < labelCount; n ++) {
                if (!enabled[n]) continue;
                outputs[n][bar] = outputs[n][bar-1];
            }

            // For the indicator kind, order handling for a bar happens before that bar's
            // instructions run; bar 0 is skipped.
            if (program.isIndicatorKind() && bar > 0) {
                int barIndex = bar;

                tracker.updateLevel(barIndex);

                QueuedOrder order;
                // Queued orders that trigger at this bar are placed one by one until
                // findTriggeredOrder returns null.
                while ((order = tracker.orderBook.findTriggeredOrder(barIndex)) != null) {
                    tracker.placeOrder(order.level, order.limitType, order.barIndex,
                    		order.orderClass, order.value, order.limitValue,
                    		order.limitPrice);
                }

                // Levels are numbered from 1 to levelCount. For each level the list of lots is
                // scanned from its end, and one triggered lot of this bar is taken per pass of the
                // inner loop.
                for (int t = 1; t <= tracker.levelCount; t++) {
                	while (true) {
                        StopLevel queue = null;

                		LotQueue quick = tracker.levels[t];
                		
	                    for (int n = quick.lots.size()-1; n >= 0 ; n --) {
	                    	StopLevel candidate = (StopLevel) quick.lots.get(n);
	                        if (candidate.triggered && candidate.barIndex == barIndex) {
	                            // Move the triggered lot to the end of the
	                            // queue and execute it; repeat until no lot
	                            // for this bar is left.
	                            quick.lots.add(candidate);
	                            // The lot is appended before the original is removed, so index n
	                            // still points at the original entry when remove(n) runs.
	                            quick.lots.remove(n);

	                            queue = candidate;
	                            break;
	                        }
	                    }
	                    
	                    if (queue == null) break;

                        // The lot is placed on its own level with 1 as the value and its stop
                        // price as the limit price, in the same argument order as the queued-order
                        // call above.
                        tracker.placeOrder(t, queue.sourceIndex, barIndex,
                        		queue.stopType, 1,
                        		Math.abs(queue.direction),
                        		queue.stopPrice);
                	}
                }
            }

            if (progress != null) {
                // A cancel ends the run with an empty error message, which tells it apart from a
                // real error.
                if (progress.cancelled) {
                    error = "";
                    return false;
                }
                
                // The bar is shown only when round(20*bar/limit) changes, giving about twenty
                // updates. With limit 1000, bar 24 gives 0.48 and bar 25 gives 0.5, which round to
                // 0 and 1, so the bar moves at 25.
                if (program == this.expression && !rebuilding &&
                    Math.round((float) (20f * bar/limit)) != Math.round((float) (20f * (bar-1)/limit)))
                    progress.progressBar.setValue(bar);
            }

            // Operations write the bars [startBar, endBar); normally the window ends at the
            // current bar.
            int endBar = bar + 1;

            int startBar = 0;

            boolean suppressExecution = false; // Skip out to end when true.
            boolean bDeferred = false; // A block is being run over all remaining bars.
            // Number of earlier bars the current block recomputes besides the current one; each
            // bar's pass starts it at 0.
            int segmentLength = 0;
            // Counts the instructions run in this bar's pass, for the limit checked after the
            // switch.
            int opsExecuted = 0;

            // Loop through all operators. There is no loop control here:
            // Branch instructions modify the variable pc. Otherwise,
            // the index increments by one.
            for (int pc = 0; pc < opCount; ) {
                instruction = program.getOp(pc);

                // Pick up a segment length handed over by an earlier
                // instruction.
                if (instruction.extra == -2) {
                } else {
                    // A value other than -2 was parked on this instruction by an opcode 12 or 13
                    // whose block ends here; it restores the outer segment length, and the mark is
                    // cleared so it applies once.
                    segmentLength = instruction.extra;
                    instruction.extra = -2;
                }

                // Normally, only perform operations on the currently
                // updated bar. However, if a block is deferred,
                // then we will have to touch all applicable bars to catch up.
                if (bDeferred == true || segmentLength == -1) {
                    // A segment length of -1 means the whole history up to endBar is recomputed.
                    startBar = 0;
                } else {
                    // Example: bar 10 with segmentLength 3 gives endBar 11 and startBar max(0,
                    // 11-1-3) = 7, so bars 7 to 10 are written.
                    startBar = Math.max(0, endBar - 1 - segmentLength);
                }

                // Perform an operation on the value stack. Opcodes:
                // 1x deferred blocks, 1xx push data, 2xx variables,
                // 3xx binary operators, 4xx unary functions, 5xx branches,
                // calls and orders, 6xx indicator functions, 7xx dates of
                // the last quote, 901 external function.
                switch (instruction.code) {
                // Block start. On bar 0 of a full build its body runs once over every bar up to
                // limit; on later bars instruction pc + argument runs next, so the body is
                // skipped. While the body runs, opcodes 12 to 14 do nothing because
                // suppressExecution is set.
                case 10:
                    if (!rebuilding) {
                        if (bar == 0) {
                            suppressExecution = true;

                            bDeferred = true;
                            endBar = limit + 1;
                        } else {
                            pc += instruction.argument - 1;
                        }
                    }
                    break;
                // Block end of a full build: the window goes back to the current bar only.
                case 11:
                    if (!rebuilding) {
                        suppressExecution = false;

                        bDeferred = false;
                        endBar = bar + 1;
                    }
                    break;
                // Opens a block that needs a lookback. The outer segment length is parked on the
                // block's end instruction, and the new one comes from resolveTarget with the
                // block's integer parameters, read but not popped at the current bar.
                case 12:
                    if (!suppressExecution) {
                        if (pc + instruction.argument < opCount) {
                            program.getOp(pc + instruction.argument).extra = segmentLength;
                        }

                        loadIntArgs(instruction.getParamCount(), endBar-1);
                        segmentLength = instruction.resolveTarget(
                            segmentLength, intArgs);
                    }
                    break;
                // Cached block. When rebuilding it acts like opcode 12; otherwise it tries to
                // reuse a full-series result computed earlier in this call for the same parameter
                // values.
                case 13:
                    if (!suppressExecution) {
                        if (rebuilding) {
                            if (pc + instruction.argument < opCount) {
                                program.getOp(pc + instruction.argument).extra = segmentLength;
                            }

                            loadIntArgs(instruction.getParamCount(), endBar-1);
                            segmentLength = instruction.resolveTarget(
                                segmentLength, intArgs);
                        } else {
                            // Find any matching cached results.
                            loadIntArgs(instruction.getParamCount(), endBar-1);
                            float hash = 0f;
                            int k = instruction.getParamCount();
                            for (int k2 = 0; k2 < k; k2++) {
                                // Key of the parameter values: for parameters (14, 3) the hash is
                                // 14, then 14*3.1415+3 = 46.981. Keys are compared for exact float
                                // equality.
                                hash = (hash * 3.1415f) + intArgs[k2];
                            }

                            // Entries are grouped by the instruction's uid, so equal keys of
                            // different blocks never match.
                            int subkey = instruction.uid;
                            float index = hash;
                            SeriesBuffer buffer = objBuffer;

                            // Look for a cached result by linear search.
                            float[] result = null;

                            for (int idx = 0; idx < buffer.counts[subkey]; idx ++) {
                                if (index == buffer.weights[subkey][idx]) {
                                    result = buffer.values[buffer.indices[subkey][idx]];
                                    break;
                                }
                            } // End recorded outputs.

                            if (result != null) {
                                // Copy the cached result to the stack, and
                                // skip the entire block of code.
                                stackTop -= instruction.getParamCount();

                                // The parameters are dropped and the cached series is written,
                                // over the current window, into the slot of the first parameter.
                                IndicatorSeries2.copyFloatRange(stack[stackTop++], result,
                                    startBar,
                                    endBar);

                                // With the loop increment, instruction pc + argument, the block's
                                // end, runs next; it stores nothing because no block is deferred
                                // here.
                                pc += instruction.argument - 1;
                            } else {
                                // The cache holds at most 24 series in total, across all blocks of
                                // this call.
                                boolean bAtCapacity = objBuffer.position == 24 ? true : false;
                                // When the cache is full, or at the last bar, the block is run
                                // only for the current window, exactly as opcode 12 would.
                                if (bAtCapacity || bar == limit) {
                                    // Run the block for this bar only.

                                    if (pc + instruction.argument < opCount) {
                                        program.getOp(pc + instruction.argument).extra = segmentLength;
                                    }

                                    loadIntArgs(instruction.getParamCount(), endBar-1);
                                    segmentLength = instruction.resolveTarget(
                                        segmentLength, intArgs);
                                } else {
                                    // Run the block over all bars up to the
                                    // limit and cache its result at the end
                                    // of the block.
                                    for (int i = 0; i < instruction.getParamCount(); i++) {
                                        // The parameter values of the current bar are copied to
                                        // bar limit: once endBar becomes limit+1, every read at
                                        // endBar-1 inside the block sees the same parameters.
                                        stack[stackTop-1-i][limit] =
                                            stack[stackTop-1-i][endBar-1];
                                    }

                                    // Deferring makes every following instruction write bars 0 to
                                    // limit until opcode 14 ends it.
                                    bDeferred = true;
                                    endBar = limit + 1;

                                    // The end instruction receives the key and the uid so opcode
                                    // 14 can file the result under them.
                                    program.getOp(pc + instruction.argument).value = hash;
                                    program.getOp(pc + instruction.argument).uid = instruction.uid;
                                }
                            } // End reuse cached result or compute.
                        } // End rebuilding a cached result or compute,
                    }
                    break;
                case 14:
                    // Store the result of a deferred block in the cache.
                    if (!suppressExecution) {
                        // Only a block deferred before the last bar is stored; afterwards the
                        // window returns to the current bar.
                        if (!rebuilding && bDeferred == true && bar < limit) {
                            bDeferred = false;
                            endBar = bar + 1;

                            int subkey = instruction.uid;
                            float index = instruction.value;
                            SeriesBuffer buffer = objBuffer;

                            // Cache this set of results.
                            float result[] = stack[stackTop-1];
                            // The top series is copied, not popped, so it also stays on the stack
                            // as the block's result. It is copied element by element up to
                            // buffer.size, and nothing is stored once 24 entries exist.
                            if (buffer.position < 24) {
                                buffer.weights[subkey][buffer.counts[subkey]] = index;
                                buffer.indices[subkey][buffer.counts[subkey]] = buffer.position;

                                for (int idx = 0; idx < buffer.size; idx ++)
                                    buffer.values[buffer.position][idx] = result[idx];

                                buffer.counts[subkey] ++;
                                buffer.position++;
                            }
                        }
                    }
                    break;
                case 101:
                    // Push the instruction's constant value.
                    IndicatorSeries2.fillValue(stack[stackTop++], instruction.value, startBar, endBar);
                    break;
                case 102:
                    // Push opcodes write into a new top slot over the window only; bars outside it
                    // keep older values.
                    IndicatorSeries2.copyFloatRange(stack[stackTop++], quoteData.open, startBar, endBar);
                    break;
                case 103:
                    IndicatorSeries2.copyFloatRange(stack[stackTop++], quoteData.high, startBar, endBar);
                    break;
                case 104:
                    IndicatorSeries2.copyFloatRange(stack[stackTop++], quoteData.low, startBar, endBar);
                    break;
                case 105:
                    IndicatorSeries2.copyFloatRange(stack[stackTop++], quoteData.close, startBar, endBar);
                    break;
                case 106:
                    IndicatorSeries2.copyFloatRange(stack[stackTop++], priceData, startBar, endBar);
                    break;
                case 107:
                    // Volume is held as longs and converted while it is copied.
                    IndicatorSeries2.copyLongRange(stack[stackTop++], quoteData.volume, startBar, endBar);
                    break;
                case 108:
                    quoteData.rangeOf(stack[stackTop++], startBar, endBar);
                    break;
                case 109:
                    {
                        // Opcodes 109 to 112 push price averages per bar: 109 is
                        // (low+high+close)/3, so 10, 14 and 12 give 12; 110 counts the close twice
                        // over 4; 111 is (low+high)/2; 112 averages all four prices.
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (quotes.low[j]+quotes.high[j]+quotes.close[j])/3f;

                        break;
                    }
                case 110:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++) {
                            result[j] = (quotes.low[j]+quotes.high[j]+2*quotes.close[j])/4f;
                        }
                        break;
                    }
                case 111:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (quotes.low[j]+quotes.high[j])/2f;

                        break;
                    }
                case 112:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (quotes.low[j]+quotes.high[j]+quotes.open[j]+quotes.close[j])/4f;

                        break;
                    }
                case 113:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (int) (quotes.date[j]%1000000L);

                        break;
                    }
                case 114:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getMinute(quotes.date[j]);

                        break;
                    }
                case 115:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getHour(quotes.date[j]);

                        break;
                    }
                case 116:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;

                        float result[] = out;
                        for (int j = k; j < i; j++) {
                            result[j] = DateUtils.toDateInt(quotes.date[j]);
                        }

                        break;
                    }
                case 117:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getDay(quotes.date[j]);

                        break;
                    }
                case 118:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getMonth(quotes.date[j]);

                        break;
                    }
                case 119:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (int) (quotes.date[j]/10000000000L);

                        break;
                    }
                case 120:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;

                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getDayOfWeek(quotes.date[j]) - 1;

                        break;
                    }
                case 121:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.toEpochDay(quotes.date[j]);
                        break;
                    }
                case 122:
                    {
                        int i = endBar, k = startBar;
                        // Pushes each bar's own index, so bar j holds j.
                        float result[] = stack[stackTop++];
                        for (int j = k; j < i; j++)
                            result[j] = j;

                        break;
                    }
                case 123:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = quotes.barInGroup[j];

                        break;
                    }
                case 124:
                    {
                        IndicatorSeries2 quotes = quoteData;
                        // Opcodes 124 to 127 replace the top series instead of pushing. Its value
                        // at the current bar is an offset back through the groups, and each bar
                        // gets the value of the group that many groups before its own, or NaN when
                        // fewer groups precede it. Example: groupIndex 7 and offset 2 read
                        // groupOpen[5].
                        int ofs = Math.round(stack[stackTop-1][endBar-1]);
                        float[] out = stack[stackTop-1]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            if (quotes.groupIndex[j] >= ofs)
                                result[j] = quotes.groupOpen[quotes.groupIndex[j]-ofs];
                            else
                                result[j] = Float.NaN;

                        break;
                    }
                case 125:
                    {
                        IndicatorSeries2 quotes = quoteData;

                        // Same as 124 but with the group highs; 126 and 127 below use the lows and
                        // closes.
                        int ofs = Math.round(stack[stackTop-1][endBar-1]);
                        float result[] = stack[stackTop-1];
                        float out[] = result; int i = endBar, k = startBar;
                        for (int j = k; j < i; j++)
                            if (quotes.groupIndex[j] >= ofs)
                                out[j] = quotes.groupHigh[quotes.groupIndex[j]-ofs];
                            else
                                out[j] = Float.NaN;

                        break;
                    }
                case 126:
                    {
                        IndicatorSeries2 quotes = quoteData;

                        int ofs = Math.round(stack[stackTop-1][endBar-1]);
                        float result[] = stack[stackTop-1];
                        float out[] = result; int i = endBar, k = startBar;
                        for (int j = k; j < i; j++)
                            if (quotes.groupIndex[j] >= ofs)
                                out[j] = quotes.groupLow[quotes.groupIndex[j]-ofs];
                            else
                                out[j] = Float.NaN;

                        break;
                    }
                case 127:
                    {
                        IndicatorSeries2 quotes = quoteData;

                        int ofs = Math.round(stack[stackTop-1][endBar-1]);
                        float result[] = stack[stackTop-1];
                        float out[] = result; int i = endBar, k = startBar;
                        for (int j = k; j < i; j++)
                            if (quotes.groupIndex[j] >= ofs)
                                out[j] = quotes.groupClose[quotes.groupIndex[j]-ofs];
                            else
                                out[j] = Float.NaN;

                        break;
                    }
                case 128:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        // Each bar gets the next bar's open; the last bar repeats its own open
                        // since there is no next bar.
                        for (int j = k; j < i; j++)
                            if (j < quotes.size-1)
                                result[j] = quotes.open[j+1];
                            else
                                result[j] = quotes.open[quotes.size-1];

                        break;
                    }
                case 201:
                    // Push a variable's series.
                    IndicatorSeries2.copyFloatRange(stack[stackTop++], outputs[instruction.argument], startBar, endBar);
                    break;
                case 202:
                    // Store the top of the stack into a variable.
                    if (bDeferred == true) {
                        // In a deferred block the whole series is stored and the variable is
                        // disabled, so the carry-over at the start of each later bar no longer
                        // overwrites the precomputed values with the previous bar's.
                        enabled[instruction.argument] = false;
                        IndicatorSeries2.copyFloatRange(outputs[instruction.argument], stack[--stackTop], 0, quoteCount);
                        break;
                    }
                    // Normally only the current bar is stored; earlier bars keep their values.
                    outputs[instruction.argument][endBar-1] = stack[--stackTop][endBar-1];
                    break;
                case 203:	// Increment by 1.
                    outputs[instruction.argument][endBar-1] ++;
                    break;
                case 204:	// Decrement by 1.
                    outputs[instruction.argument][endBar-1] --;
                    break;
                case 301:
                    // Binary opcodes drop the top slot and write the result into the slot below
                    // it, over the window. For 0/1 series a + b - a*b is 1 when either is 1 and 0
                    // when both are 0, e.g. 1 + 1 - 1 = 1.
                    stackTop--;
                    {
                        int i = endBar, k = startBar;
                        float[] out = stack[stackTop-1];
                        float[] jnk3 = stack[stackTop];
                        for (int j = k; j < i; j++)
                            out[j] = out[j] + jnk3[j] - out[j] * jnk3[j];
                    }

                    break;
                case 302:
                    // Product; for 0/1 series it is 1 only when both are 1.
                    stackTop--;
                    {
                        int i = endBar, k = startBar;
                        float[] out = stack[stackTop-1];
                        float[] jnk3 = stack[stackTop];
                        for (int j = k; j < i; j++)
                            out[j] *= jnk3[j];
                    }

                    break;
                case 303:
                    // Exclusive or of two 0/1 series.
                    stackTop--;
                    {
                        int i = endBar, k = startBar;
                        float[] out = stack[stackTop-1];
                        float[] jnk3 = stack[stackTop];
                        // For 0/1 series, 1 and 1 give 1 + 1 - 2 = 0, while 1 and 0 give 1.
                        for (int j = k; j < i; j++)
                            out[j] = out[j] + jnk3[j] - 2 * out[j] * jnk3[j];
                    }

                    break;
                case 304:
                    // Comparisons: 1 where true, 0 where false, NaN where
                    // undefined.
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        IndicatorSeries2.subtractRange(out, jnk4, startBar, endBar);
                        int i = endBar, k = startBar;
                        // After the subtraction, a > b gives 1 and a <= b gives 0; a NaN on either
                        // side fails both tests and stays NaN. Example: 5 and 3 give 2, so 1.
                        for (int j = k; j < i; j++)
                            out[j] = out[j] > 0 ? 1f : out[j] <= 0 ? 0f : Float.NaN;
                    }

                    break;
                case 305:
                    // Opcodes 305 to 307 test a < b, a >= b and a <= b the same way, by the sign
                    // of a - b.
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        IndicatorSeries2.subtractRange(out, jnk4, startBar, endBar);
                        int i = endBar, k = startBar;
                        for (int j = k; j < i; j++)
                            out[j] = out[j] < 0 ? 1f : out[j] >= 0 ? 0f : Float.NaN;
                    }

                    break;
                case 306:
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        IndicatorSeries2.subtractRange(out, jnk4, startBar, endBar);
                        int i = endBar, k = startBar;

                        for (int j = k; j < i; j++)
                            out[j] = out[j] >= 0 ? 1f : out[j] < 0 ? 0f : Float.NaN;
                    }

                    break;
                case 307:
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        IndicatorSeries2.subtractRange(out, jnk4, startBar, endBar);
                        int i = endBar, k = startBar;
                        for (int j = k; j < i; j++)
                            out[j] = out[j] <= 0 ? 1f : out[j] > 0 ? 0f : Float.NaN;
                    }

                    break;
                case 308:
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        IndicatorSeries2.subtractRange(out, jnk4, startBar, endBar);
                        int i = endBar, k = startBar;
                        // Equality: a zero difference gives 1, any other non-NaN difference 0, and
                        // NaN stays NaN.
                        for (int j = k; j < i; j++)
                            out[j] = out[j] == 0f ? 1f : Math.abs(out[j]) > 0f ? 0f : Float.NaN;
                    }

                    break;
                case 309:
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        IndicatorSeries2.subtractRange(out, jnk4, startBar, endBar);
                        int i = endBar, k = startBar;
                        // Inequality, built the same way with the results swapped.
                        for (int j = k; j < i; j++)
                            out[j] = Math.abs(out[j]) > 0 ? 1f : out[j] == 0f ? 0f : Float.NaN;
                    }

                    break;
                case 310:
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        // Crossing above: a bar gets 1 when the previous bar had a <= b and this
                        // bar has a > b, e.g. a going 4 to 6 against b at 5. The scan starts one
                        // bar before startBar so the pair for startBar can be formed, and stops at
                        // the first NaN going back.
                        int i = endBar, k = Math.max(0, startBar - 1);
                        int j = i-1;

                        // Walk back while both series are valid.
                        if (!Float.isNaN(out[i-1]) &&
                            !Float.isNaN(jnk4[i-1]))
                            for (j = i-1; j >= k+1 &&
                                    !Float.isNaN(out[j-1]) &&
                                    !Float.isNaN(jnk4[j-1]); j--)
                                out[j] = out[j-1] <= jnk4[j-1] && out[j] > jnk4[j] ? 1f : 0f;

                        for (; j >= k; j--)                                    // Fill the remaining bars with NaN.
                            out[j] = Float.NaN;
                    }

                    break;
                case 311:
                    stackTop--;
                    {
                        float[] out = stack[stackTop-1];
                        float[] jnk4 = stack[stackTop];
                        // Crossing below: 1 when the previous bar had a >= b and this bar has a <
                        // b, e.g. a going 6 to 4 against b at 5.
                        int i = endBar, k = Math.max(0, startBar - 1);
                        int j = i-1;

                        // Walk back while both series are valid.
                        if (!Float.isNaN(out[i-1]) &&
                            !Float.isNaN(jnk4[i-1]))
                            for (j = i-1; j >= k+1 &&
                                    !Float.isNaN(out[j-1]) &&
                                    !Float.isNaN(jnk4[j-1]); j--)
                                out[j] = out[j-1] >= jnk4[j-1] && out[j] < jnk4[j] ? 1f : 0f;

                        for (; j >= k; j--)								// Fill the remaining bars with NaN.
                            out[j] = Float.NaN;
                    }

                    break;
                case 312:
                    stackTop--;
                    {
                        int i = endBar, k = startBar;
                        float[] out = stack[stackTop-1];
                        float[] jnk3 = stack[stackTop];
                        for (int j = k; j < i; j++)
                            out[j] += jnk3[j];
                    }

                    break;
                case 313:
                    stackTop--;
                    IndicatorSeries2.subtractRange(stack[stackTop-1], stack[stackTop], startBar, endBar);
                    break;
                case 314:
                    stackTop--;
                    {
                        int i = endBar, k = startBar;
                        float[] out = stack[stackTop-1];
                        float[] jnk3 = stack[stackTop];
                        for (int j = k; j < i; j++)
                            out[j] *= jnk3[j];
                    }

                    break;
                case 315:
                    stackTop--;

                    IndicatorSeries2.divideRange(stack[stackTop-1], stack[stackTop], startBar, endBar);
                    break;
                case 316:
                    stackTop--;
                    {
                        int i = endBar, k = startBar;
                        float[] out = stack[stackTop-1];
                        float[] jnk3 = stack[stackTop];
                        // Both values are truncated toward zero before the remainder, e.g. 7.9 and
                        // 3.2 give 7 % 3 = 1. A divisor between -1 and 1 truncates to 0, and
                        // integer remainder by zero throws ArithmeticException out of execute.
                        for (int j = k; j < i; j++)
                            out[j] = new Float(out[j]).intValue() %
                                     new Float(jnk3[j]).intValue();
                    }

                    break;
                case 317:
                    stackTop--;
                    IndicatorSeries2.maxRange(
                        stack[stackTop-1],
                        stack[stackTop],
                        startBar, endBar);
                    break;
                case 318:
                    stackTop--;
                    IndicatorSeries2.minRange(
                        stack[stackTop-1],
                        stack[stackTop],
                        startBar, endBar);
                    break;
                case 401:
                    // Unary opcodes 401 to 413 transform the top series in place over the window
                    // and leave stackTop unchanged.
                    IndicatorSeries2.signOf(stack[stackTop-1], startBar, endBar);
                    break;
                case 402:
                    IndicatorSeries2.absOf(stack[stackTop-1], startBar, endBar);
                    break;
                case 403:
                    IndicatorSeries2.negate(stack[stackTop-1], startBar, endBar);
                    break;
                case 404:
                    IndicatorSeries2.oneMinus(stack[stackTop-1], startBar, endBar);
                    break;
                case 405:
                    IndicatorSeries2.roundValues(stack[stackTop-1], startBar, endBar);
                    break;
                case 406:
                    IndicatorSeries2.square(stack[stackTop-1], startBar, endBar);
                    break;
                case 407:
                    IndicatorSeries2.sqrtValues(stack[stackTop-1], startBar, endBar);
                    break;
                case 408:
                    IndicatorSeries2.logValues(stack[stackTop-1], startBar, endBar);
                    break;
                case 409:
                    IndicatorSeries2.expValues(stack[stackTop-1], startBar, endBar);
                    break;
                case 410:
                    IndicatorSeries2.cosDegrees(stack[stackTop-1], startBar, endBar);
                    break;
                case 411:
                    IndicatorSeries2.sinDegrees(stack[stackTop-1], startBar, endBar);
                    break;
                case 412:
                    IndicatorSeries2.tanDegrees(stack[stackTop-1], startBar, endBar);
                    break;
                case 413:
                    IndicatorSeries2.arctanDegrees(stack[stackTop-1], startBar, endBar);
                    break;
                case 501:
                    // Adjust for the increment at the end of the loop.
                    pc += instruction.argument - 1;
                    break;
                case 502:
                    // Pops a condition and falls through only when it is exactly 1 at the current
                    // bar; 0, NaN or any other value jumps.
                    stackTop--;
                    // Jump unless the condition is true.
                    if (stack[stackTop][endBar-1] != 1f) {
                        // Adjust for the increment at the end of the loop.
                        pc += instruction.argument - 1;
                    }
                    break;
                case 503:
                    // The code up to the jump target runs only on bar 0; on every later bar it is
                    // skipped.
                    if (bar != 0) {
                        // Adjust for the increment at the end of the loop.
                        pc += instruction.argument - 1;
                    }
                    break;
                case 504:
                    {
                        // Calls a linked function. getKind() gives the argument count, and the
                        // arguments are popped from the top down, so arguments[0] is the deepest.
                        // They are read at bar rather than endBar-1, which differ only inside a
                        // deferred block.
                        float[] arguments = new float[instruction.getKind()];

                        int top = instruction.getKind() - 1;
                        for (int i = top; i >= 0; i--)
                            arguments[i] = stack[--stackTop][bar];

                        // The callee runs on this same stack from the current stackTop, over bars
                        // 0 to endBar-1 and without rebuilding, so each call recomputes its whole
                        // history; a failure in it ends this run with its error kept.
                        if (!execute(this.program.getFunctionAt(instruction.argument),
                                     arguments, new float[0], endBar-1, false)) {
                            return false;
                        }
                    }

                    break;
                case 505:
                    {
                        // Also pops a series, copied by copyFloats, which the callee reads as
                        // priceData through opcode 106; its scalar arguments lie beneath it.
                        float[] values = quoteData.copyFloats(stack[--stackTop], 0, quoteCount);
                        float[] arguments = new float[instruction.getKind()];

                        int top = instruction.getKind() - 1;
                        for (int i = top; i >= 0; i--)
                            arguments[i] = stack[--stackTop][bar];

                        if (!execute(this.program.getFunctionAt(instruction.argument),
                                     arguments, values, endBar-1, false)) {
                            return false;
                        }
                    }
                    break;
                case 506:
                    // Before the last bar, pc becomes opCount after the increment below, so no
                    // further instruction of this pass runs. At the last bar the rest of the
                    // program runs deferred, that is over every bar from 0.
                    if (bar < limit)
                        pc = opCount - 1;	// Jump to last instruction.
                    else
                        bDeferred = true;
                    break;
                case 551:
                    {
                        // Opcodes 551 to 555 push one value at the current bar only, and level 0
                        // is read as level 1. The rest of the pushed slot keeps whatever it held
                        // before.
                        int level = instruction.argument;
                        if (level == 0)
                            level = 1;
                        stack[stackTop++][endBar-1] = tracker.quantities[level][endBar-1];
                    }
                    break;
                case 552:
                    {
                        int level = instruction.argument;
                        if (level == 0)
                            level = 1;
                        stack[stackTop++][endBar-1] = tracker.levels[level].lots.size();
                    }
                    break;
                case 553:
                    {
                        int level = instruction.argument;
                        if (level == 0)
                            level = 1;
                        // The level's direction field holds its entry bar (see recordTrade).
                        // (endBar-1) - ((endBar-1) - entryBar) equals entryBar. At bar 40 with
                        // entryBar 32, it gives 40 - 8 = 32.
                        stack[stackTop++][endBar-1] = (endBar-1) - ((endBar-1) - tracker.levels[level].direction);
                    }
                    break;
                case 554:
                    // The level is passed unchanged here, so 0 is not mapped to 1.
                    stack[stackTop++][endBar-1] = tracker.getUnitValue(
                        instruction.argument, endBar-1);
                    break;
                case 555:
                    {
                        int level = instruction.argument;
                        if (level == 0)
                            level = 1;
                        stack[stackTop++][endBar-1] = tracker.levels[level].cost;
                    }
                    break;
                case 556:
                    {
                        int level = instruction.argument;
                        // The top value is an offset back through the level's recorded rates and
                        // is replaced at the current bar: with 5 rates and offset 2,
                        // rates[level][3] is read. An offset of 0 or less, or above the count,
                        // gives NaN.
                        int ofs = Math.round(stack[stackTop-1][endBar-1]);
                        if (level == 0)
                            level = 1;
                        stack[stackTop-1][endBar-1] = ofs > 0 && tracker.rateCounts[level] >= ofs
                            ? tracker.rates[level][tracker.rateCounts[level] - ofs]
                            : Float.NaN;
                    }
                    break;
                case 557:
                    {
                        // argument packs all the order fields. The stop or limit price is on top
                        // of the stack, popped only when type is 1 or 2 (limit or stop). The
                        // amount is under it and is popped unless quantity (size type) is 0.
                        int contextId = Instruction.getContext(instruction.argument);
                        int side = Instruction.getDirection(instruction.argument);
                        int quantity = Instruction.getQuantityType(instruction.argument);
                        int type = Instruction.getOrderType(instruction.argument);

                        float stoplimit;
                        // Types 1 and 2 pop a price; type 0 and any other type use NaN without
                        // touching the stack.
                        switch (type) {
                        case 0:
                            stoplimit = Float.NaN;
                            break;
                        case 1:
                            stoplimit = stack[--stackTop][endBar-1];
                            break;
                        case 2:
                            stoplimit = stack[--stackTop][endBar-1];
                            break;
                        default:
                            stoplimit = Float.NaN;
                            break;
                        }

                        float amount;
                        if (quantity == 0)
                            amount = Float.NaN;
                        else
                            amount = stack[--stackTop][endBar-1];

                        // Submit the order only within the program's time range.
                        if (quoteData.date[endBar-1] < program.startTime ||
                            (bar < limit &&
                             quoteData.date[endBar] > program.endTime + 999999L))
                            ;
                        else {
                            // Reached only when the current bar is not before startTime and,
                            // except at the last bar, the next bar is not past the end bound; the
                            // timing also comes out of the packed argument.
                            int longevity = Instruction.getTiming(instruction.argument);
                            tracker.submitOrder(contextId, endBar-1, side,
                                quantity, stoplimit, type, amount, longevity);
                        }
                    }

                    break;
                case 558:
                    // Pops one value at the current bar and hands it to the tracker under the
                    // instruction's argument.
                    tracker.setTarget(instruction.argument,
                                      stack[--stackTop][endBar-1]);
                    break;
                case 601:
                    {
                        // Lag opcode: the same shuffle as runWithIntArg, but a shift of 0 is
                        // allowed where popIntArg would reject it.
                        float[] output = stack[--stackTop];
                        float value = stack[--stackTop][endBar-1];
                        if (value >= 0 && Math.round(value) == value)
                            intArgs[0] = Math.round(value);
                        else {
                            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGINT"));
                            return false;
                        }

                        IndicatorSeries2.copyFloatRange(stack[stackTop++], output, 0, quoteCount);
                    }
                    // Runs after the shuffle, so the shifted series is the new top.
                    this.quoteData.lag(intArgs[0],
                        stack[stackTop-1],
                        startBar, endBar);
                    break;
                case 602:
                    // Indicators fed by a runWith helper transform the input series in place over
                    // the window; the argument's slot disappears from the stack.
                    if (runWithIntArg(endBar-1))
                        this.quoteData.average(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 603:
                    if (runWithFloatArg(endBar-1))
                        this.quoteData.ema(floatArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 604:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.triangularMa(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 605:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.sma(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 606:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.smoothHalves(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 607:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.linearWeightedMa(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 608:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.linearRegressionValue(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 609:
                    // Average whose kind is taken from a variable.
                    if (!runWithFloatArg(endBar-1)) return false;
                    // The kind is read from variable argument at the current bar and rounded.
                    // Values 0 to 6 pick the same routines as opcodes 602 to 608 in order, and the
                    // period is the float argument truncated, so 9.7 becomes 9.
                    switch (Math.round(outputs[instruction.argument][endBar-1])) {
                    case 0:
                        this.quoteData.average((int) floatArgs[0], stack[stackTop-1], startBar, endBar);
                        break;
                    case 1:
                        this.quoteData.ema((float) (int) floatArgs[0], stack[stackTop-1], startBar, endBar);
                        break;
                    case 2:
                        this.quoteData.triangularMa((int) floatArgs[0], stack[stackTop-1], startBar, endBar);
                        break;
                    case 3:
                        this.quoteData.sma((int) floatArgs[0], stack[stackTop-1], startBar, endBar);
                        break;
                    case 4:
                        this.quoteData.smoothHalves((int) floatArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                        break;
                    case 5:
                        this.quoteData.linearWeightedMa((int) floatArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                        break;
                    case 6:
                        this.quoteData.linearRegressionValue((int) floatArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                        break;
                    default:
                        // Unlike the argument errors, this message has no instruction description
                        // appended.
                        error = TextsManager.getString("probuilder.kBuilderExecBADGENAVG");
                        return false;
                    }
                    break;
                case 610:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.doubleEma(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 611:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.tripleEma(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 612:
                    // Always sums from bar 0 to endBar, whatever the window.
                    this.quoteData.cumulativeSum(stack[stackTop-1], 0, endBar);
                    break;
                case 613:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.rollingSum(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 614:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.rollingMin(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 615:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.rollingMax(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 616:
                    // Also ignores startBar: the whole history up to endBar is normalized and then
                    // summed.
                    this.quoteData.stochasticNormalize(stack[stackTop-1],
                        0, endBar);
                    this.quoteData.cumulativeSum(stack[stackTop-1], 0, endBar);
                    break;
                case 617:
                    // Opcodes 617 to 620 compute from bar data alone: the slot freed by the pop
                    // receives the new result, so the stack height stays the same.
                    if (popIntArg(endBar-1))
                        this.quoteData.directionalIndex(intArgs[0],
                            stack[stackTop++],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 618:
                    if (popIntArg(endBar-1))
                        this.quoteData.smoothedDirectionalIndex(intArgs[0],
                            stack[stackTop++],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 619:
                    if (popIntArg(endBar-1))
                        this.quoteData.aroonUp(intArgs[0], stack[stackTop++], startBar, endBar);
                    else
                        return false;
                    break;
                case 620:
                    if (popIntArg(endBar-1))
                        this.quoteData.aroonDown(intArgs[0], stack[stackTop++], startBar, endBar);
                    else
                        return false;
                    break;
                case 621:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.averageTrueRangeSma(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 622:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.upperBand(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 623:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.lowerBand(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 624:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.stdDevRatio(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 625:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.commodityChannelIndex(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 626:
                    // Opcodes 626 and 627 differ only by the boolean passed. The result goes into
                    // the slot of the deepest argument, so three values become one series.
                    if (popFloatAndTwoIntArgs(endBar-1))
                        this.quoteData.adaptiveSmoothing(intArgs[0], intArgs[1],
                            floatArgs[0],
                            true,
                            stack[stackTop++], startBar, endBar);
                    else
                        return false;
                    break;
                case 627:
                    if (popFloatAndTwoIntArgs(endBar-1))
                        this.quoteData.adaptiveSmoothing(intArgs[0], intArgs[1],
                            floatArgs[0],
                            false,
                            stack[stackTop++], startBar, endBar);
                    else
                        return false;
                    break;
                case 628:
                    if (runWithIntArg(endBar-1)) {
                        IndicatorSeries2 quotes = quoteData;
                        {
                            int period = this.intArgs[0];
                            float[] volume = stack[stackTop-1];
                            int end = endBar, branch = startBar;

                            // If insufficient bars, fill in invalid value and
                            // quit. Otherwise calculate.
                            int first;
                            // If the first valid bar plus period - 1 reaches endBar there are too
                            // few bars, and the rest is NaN. Example: first 5, period 10 and
                            // endBar 12 give 5 + 9 = 14 >= 12.
                            if ((first = IndicatorSeries2.firstValidIndex(volume, branch, end))
                                + period - 1 >= end) IndicatorSeries2.fillNaN(volume, first, end);
                            else {
                                // Otherwise the normalized input and the volume are each summed
                                // over period, and their ratio is written from the first bar with
                                // a full period.
                                quotes.stochasticNormalize(volume, first, end);

                                float temp[] = quotes.longsToFloats(quotes.volume, first, end);
                                quotes.rollingSum(period, volume, first, end);
                                quotes.rollingSum(period, temp, first, end);

                                IndicatorSeries2.divideRange(volume, temp, first + period - 1, end);
                            }
                        }
                    }
                    else
                        return false;
                    break;
                case 629:
                    if (runWithTwoIntArgs(endBar-1))
                        this.quoteData.stochasticSmoothed(intArgs[0], intArgs[1],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 630:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.relativeStrengthIndex(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 631:
                    this.quoteData.compositeMomentum(stack[stackTop-1], startBar, endBar);
                    break;
                case 632:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.spreadRatio(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 633:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.positiveVolumeRatio(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 634:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.negativeVolumeRatio(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 635:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.detrendedOscillator(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 636:
                    // Pushes a new series: relativeChange of the bar data, then an ema of length
                    // len that starts one bar later than the change.
                    if (popIntArg(endBar-1)) {
                        IndicatorSeries2 quotes = quoteData;
                        {
                            int len = this.intArgs[0];
                            float[] output = stack[stackTop++];

                            quotes.relativeChange(output, startBar, endBar);
                            quotes.ema((float) len, output, startBar + 1, endBar);
                        }
                    }
                    else
                        return false;
                    break;
                case 637:
                    {
                        // The range begins one bar before startBar, clamped at 0.
                        this.quoteData.relativeChange(stack[stackTop++],
                            Math.max(0, startBar-1), endBar);
                    }
                    break;
                case 638:
                    this.quoteData.reverseDifference(stack[stackTop-1], startBar, endBar);
                    break;
                case 639:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.historicalVolatility(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 640:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.linearRegressionForecast(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 641:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.linearRegressionSlope(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 642:
                    // floatArgs[0] is the deepest argument, floatArgs[1] the next and intArgs[0]
                    // the one on top; the series sits above all three.
                    if (runWithIntAndFloatArgs(endBar-1))
                        this.quoteData.emaDifferenceHistogram(floatArgs[0], floatArgs[1], intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 643:
                    if (runWithIntAndFloatArgs(endBar-1))
                        this.quoteData.emaDifference(floatArgs[0], floatArgs[1],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 644:
                    if (popIntArg(endBar-1))
                        this.quoteData.tripleSmoothedSpread(intArgs[0],
                            stack[stackTop++],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 645:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.momentum(intArgs[0], stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 646:
                    if (popIntArg(endBar-1))
                        this.quoteData.moneyFlowIndex(intArgs[0],
                            stack[stackTop++],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 647:
                    this.quoteData.compoundedTrend(stack[stackTop-1], startBar, endBar);
                    break;
                case 648:
                    this.quoteData.cumulativeVolumeDirection(stack[stackTop-1], startBar, endBar);
                    break;
                case 649:
                    this.quoteData.compoundedDownTrend(stack[stackTop-1], startBar, endBar);
                    break;
                case 650:
                    if (runWithTwoIntArgs(endBar-1))
                        this.quoteData.smoothedPercentChange(intArgs[0],
                            intArgs[1],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 651:
                    this.quoteData.cumulativeVolumeChange(stack[stackTop-1], startBar, endBar);
                    break;
                case 652:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.pearsonCorrelation(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 653:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.stochasticVariant(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 654:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.rateOfChange(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 655:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.smoothedRelativeStrength(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 656:
                    // Opcodes 656 and 657 push a new series from three positive floats in source
                    // order, reusing the slot of the deepest argument.
                    if (popThreeFloatArgs(endBar-1))
                        this.quoteData.parabolicSar(
                            floatArgs[0],
                            floatArgs[1],
                            floatArgs[2],
                            stack[stackTop++],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 657:
                    if (popThreeFloatArgs(endBar-1))
                        this.quoteData.parabolicSarNextBar(
                            floatArgs[0],
                            floatArgs[1],
                            floatArgs[2],
                            stack[stackTop++],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 658:
                    {
                        // Three integer arguments under the top series.
                        float[] output = stack[--stackTop];

                        // Three whole numbers are popped top first into intArgs[2], [1] and [0];
                        // then the input series moves down into the deepest slot, lowering the
                        // stack by three.
                        float value = stack[--stackTop][endBar-1];
                        if (value > 0 && Math.round(value) == value)
                            intArgs[2] = Math.round(value);
                        else {
                            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
                            return false;
                        }

                        value = stack[--stackTop][endBar-1];
                        if (value > 0 && Math.round(value) == value)
                            intArgs[1] = Math.round(value);
                        else {
                            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
                            return false;
                        }

                        value = stack[--stackTop][endBar-1];
                        if (value > 0 && Math.round(value) == value)
                            intArgs[0] = Math.round(value);
                        else {
                            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
                            return false;
                        }

                        IndicatorSeries2.copyFloatRange(stack[stackTop++], output, 0, quoteCount);

                        this.quoteData.kdjLikeSpread(intArgs[0], intArgs[1], intArgs[2],
                            stack[stackTop-1],
                            startBar, endBar);
                    }
                    break;
                case 659:
                    {
                        // Pops an integer from the top and a positive float beneath it, then
                        // writes a series computed from bar data into the float's slot.
                        float value = stack[--stackTop][endBar-1];
                        if (value > 0 && Math.round(value) == value)
                            intArgs[0] = Math.round(value);
                        else {
                            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSINT"));
                            return false;
                        }

                        floatArgs[0] = stack[--stackTop][endBar-1];
                        if (floatArgs[0] <= 0f) {
                            error = decorateError(TextsManager.getString("probuilder.kBuilderExecBADARGSFLOAT"));
                            return false;
                        }

                        this.quoteData.superTrend(floatArgs[0], intArgs[0], stack[stackTop++], startBar, endBar);
                    }
                    break;
                case 660:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.standardDeviation(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 661:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.standardErrorOfRegression(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 662:
                    if (runWithTwoIntArgs(endBar-1))
                        this.quoteData.percentRankOfRange(intArgs[0], intArgs[1],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 663:
                    if (runWithTwoIntArgs(endBar-1))
                        this.quoteData.stochasticRatio(intArgs[0], intArgs[1],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 664:
                    this.quoteData.trueRange(stack[stackTop-1], startBar, endBar);
                    break;
                case 665:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.momentumOscillator(intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 666:
                    this.quoteData.rateOfChange(1,
                        stack[stackTop-1],
                        startBar, endBar);
                    break;
                case 667:
                    if (popTwoIntArgs(endBar-1)) {
                        IndicatorSeries2 quotes = quoteData;
                        // intArgs[0] is the deepest argument and intArgs[1] the top one.
                        int period = intArgs[0], lag = intArgs[1];
                        float[] output = stack[stackTop++];

                        // Too few bars: fill with NaN.
                        if (startBar + period + lag - 1 >= endBar) {
                            IndicatorSeries2.fillNaN(output, startBar, endBar);
                            break;
                        }

                        // The bar range is smoothed by an ema, and its rate of change is taken
                        // from the first bar with a full period.
                        quotes.rangeOf(output, startBar, endBar);
                        quotes.ema((float) period, output, startBar, endBar);
                        quotes.rateOfChange(lag, output, startBar + period - 1, endBar);
                    }
                    else
                        return false;
                    break;
                case 668:
                    if (popTwoIntArgs(endBar-1)) {
                        float[] output = stack[stackTop++];
                        // Opcodes 668 and 669 start from the volume pushed as floats into the
                        // freed argument slot.
                        IndicatorSeries2.copyLongRange(output, quoteData.volume, startBar, endBar);
                        this.quoteData.smoothedPercentChange(intArgs[0], intArgs[1],
                            output,
                            startBar, endBar);
                    }
                    else
                        return false;
                    break;
                case 669:
                    if (popIntArg(endBar-1)) {
                        float[] output = stack[stackTop++];
                        IndicatorSeries2.copyLongRange(output, quoteData.volume, startBar, endBar);
                        this.quoteData.rateOfChange(intArgs[0],
                            output,
                            startBar, endBar);
                    }
                    else
                        return false;
                    break;
                case 670:
                    if (runWithIntArg(endBar-1))
                        this.quoteData.percentPositionInRange(
                            intArgs[0],
                            stack[stackTop-1],
                            startBar, endBar);
                    else
                        return false;
                    break;
                case 671:
                    this.quoteData.volumeDirectionalIndex(stack[stackTop-1], startBar, endBar);
                    break;
                case 672:
                    if (runWithFloatArg(endBar-1))
                        this.quoteData.zigZagFilter(floatArgs[0], true, stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;
                case 673:
                    if (runWithFloatArg(endBar-1))
                        this.quoteData.zigZagFilter(floatArgs[0], false, stack[stackTop-1], startBar, endBar);
                    else
                        return false;
                    break;

                case 701:
                    {
                        // Opcodes 701 to 709 fill the window with a single value taken from the
                        // date of the last quote, the same on every bar.
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.toDateInt(quotes.date[quotes.date.length-1]);

                        break;
                    }

                case 702:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.toDateInt(quotes.date[quotes.date.length-1]) - 1;

                        break;
                    }

                case 703:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (int) (quotes.date[quotes.date.length-1]%1000000L);

                        break;
                    }

                case 704:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (int) (quotes.date[quotes.date.length-1]%100L);

                        break;
                    }

                case 705:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getMinute(quotes.date[quotes.date.length-1]);

                        break;
                    }

                case 706:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getHour(quotes.date[quotes.date.length-1]);

                        break;
                    }

                case 707:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getMonth(quotes.date[quotes.date.length-1]);

                        break;
                    }

                case 708:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;
                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = (int) (quotes.date[quotes.date.length-1]/10000000000L);

                        break;
                    }

                case 709:
                    {
                        IndicatorSeries2 quotes = quoteData; float[] out = stack[stackTop++]; int i = endBar, k = startBar;

                        float result[] = out;
                        for (int j = k; j < i; j++)
                            result[j] = DateUtils.getDayOfWeek(quotes.date[quotes.date.length-1]);

                        break;
                    }

                case 901:
                    {
                        // External call: the function name is the program's extra text; exactly
                        // five values, read at the current bar, are passed and then consumed.
                        String entryPoint = program.getExtraText(instruction.argument);

                        float v0=0, v1=0, v2=0, v3=0, v4=0;
                        v0 = stack[stackTop-5][endBar-1];
                        v1 = stack[stackTop-4][endBar-1];
                        v2 = stack[stackTop-3][endBar-1];
                        v3 = stack[stackTop-2][endBar-1];
                        v4 = stack[stackTop-1][endBar-1];

                        double result = 0.0d;
                        // Without a charts API the result stays 0.
                        if (StartApplet.chartsApi != null)
                            result = StartApplet.chartsApi.calcul(entryPoint, v0, v1, v2, v3, v4);

                        stackTop -= 5;
                        // The single result is written as a constant over the window into the slot
                        // of the first of the five values.
                        IndicatorSeries2.fillValue(stack[stackTop++], (float) result, startBar, endBar);
                    }
                    break;
                case 5060:
                    // Ends this bar's pass in called functions only; the main program goes on.
                    if (program != this.expression)
                        pc = opCount - 1;	// Jump to last instruction.
                    break;
                case 5061:
                    // Reserves a slot without writing it, so it keeps whatever that series held
                    // before.
                    stackTop ++;
                    break;
                default:
                    // Any opcode not listed stops execution.
                    error = TextsManager.getString("probuilder.kBuilderExecCODEUNKNWOWN");
                    return false;
                }

                // The check comes before the counter is raised, so the pass fails when the 10001st
                // instruction of one bar has run, which also ends programs that jump in a loop.
                if (opsExecuted == 10000) {
                    error = TextsManager.getString("probuilder.kBuilderExecCODETOOLONG");
                    return false;
                }

                // Checked after every instruction, so a push into slot 63 already fails.
                if (stackTop == STACK_SIZE) {
                    error = TextsManager.getString("probuilder.kBuilderExecSTACKOVERFLOW");
                    return false;
                }

                // Jump opcodes add argument - 1 to pc to allow for this increment.
                pc ++;
                opsExecuted++;
            } // Scan list of operators.

            // Once the quotes run past the program's end time, submit the
            // closing orders.
            if (program.isIndicatorKind() && endBar < quoteData.date.length &&
                quoteData.date[endBar] > program.endTime + 999999L) {
                // Once the next bar is past the end bound, two orders with sides 1 and 3 and no
                // amount or price are submitted at this bar, and this happens again on every later
                // bar.
                int thisBar = bar;
                tracker.submitOrder(-1, thisBar, 1, 0, Float.NaN, 0, Float.NaN, 1);
                tracker.submitOrder(-1, thisBar, 3, 0, Float.NaN, 0, Float.NaN, 1);
            }
        } // Update each bar in the date range.

        return true;
    }

    /**
     * Only stores references; setup must run before execute because the stack and the bar data are
     * made there.
     */
    public ProBuilderExecutor(IndicatorData2 program, ProgressDialog status) {
        floatArgs = new float[32];
        intArgs = new int[32];
        expression = program;
        progress = status;
        this.program = program.getProvider();
    }

    // Collect the value of each of the indicator's inputs from the
    // parameter with the same name.
    public float[] mapInputs (IndicatorParameter[] values) {
        int i, j;

        // getCount sizes the result, while getOutputName supplies the name of each entry.
        int size = expression.getCount();

        float seed[] = new float[size];

        for (i = 0; i < expression.getCount(); i++) {
            String msg = expression.getOutputName(i);
            j = 0;
            // Names are compared ignoring case. Every name must have a matching parameter, since
            // values[j] is used right after the search without a bound check.
            while (j < values.length &&
                   values[j].getName4().toLowerCase().compareTo(msg.toLowerCase()) != 0) {
                j ++;
            }

            // The parameter's getCount picks how the value is read: 1 means a NumericSpinnerField
            // read as a float, 0, 2 and 3 use getKind, and any other count leaves 0.
            switch (values[j].getCount()) {
            case 0:
                seed[i] = values[j].getKind();
                break;
            case 1:
                seed[i] = ((NumericSpinnerField) values[j]).getFloatValue();
                break;
            case 2:
                seed[i] = values[j].getKind();
                break;
            case 3:
                seed[i] = values[j].getKind();
                break;
            default:
                break;
            }
        }

        return seed;
    }

    // Link the program and prepare the series and the stack for the given
    // quotes.
    public boolean setup(Quote quotes[]) {
        // Linking must succeed first; the linker's message is appended to the syntax error text.
        if (program.link(expression) == false) {
            error = TextsManager.getString("probuilder.kBuilderErrorSyntax")+
                ": " + program.errorMessage;
            return false;
        }

        this.quoteCount = quotes.length;

        // Builds new bar data on every setup, while reset reuses this object.
        quoteData = new IndicatorSeries2(quotes);
        
        // Positions are tracked only for the indicator kind, with one level per label.
        if (expression.isIndicatorKind())
            tracker = new PositionManager(expression.getLabelCount(), this.quoteData);

        // Allocate the value stack.
        stack = new float[STACK_SIZE][this.quoteCount];
        // Every slot is a full series, so the stack takes 64 times quoteCount floats.
        stackTop = 0;

        return true;
    }

    /**
     * Prepares for new quotes without relinking or replacing the tracker: the bar data are
     * reloaded and an empty stack is allocated. Saved variables are kept, so a rebuilding execute
     * can grow them to the new length.
     */
    public boolean reset(Quote quotes[]) {
        this.quoteCount = quotes.length;

        this.quoteData.loadQuotes(quotes);
        stack = new float[STACK_SIZE][this.quoteCount];
        stackTop = 0;

        return true;
    }

    /**
     * Called after execute to read results; it drops the stack, so setup or reset is needed before
     * another execute.
     */
    public void finish() {
    	// Take the outputs off the stack.
        if (this.expression.isPriceKind()) {
            // Primary outputs share the arrays of the lowest stack slots, one per label; they stay
            // valid because only the outer stack array is dropped at the end.
            this.primaryOutputs = new float[this.expression.getLabelCount()][];

            for (int i = 0; i < this.primaryOutputs.length; i++)
                this.primaryOutputs[i] = this.stack[i];

            this.secondaryOutputs = new float[this.expression.getLabelCount()][];

            // Values of non-standard labels are copied from the slots right above the primary
            // ones; standard labels leave a null entry.
            for (int i = 0; i < this.secondaryOutputs.length; i++)
                if (this.expression.isStandard(i) == false) {
                    this.secondaryOutputs[i] = new float[this.quoteCount];

                    for (int j = 0; j < this.quoteCount; j++)
                        this.secondaryOutputs[i][j] = this.stack[i+this.primaryOutputs.length][j];
                }

            this.firstValid = new int[this.primaryOutputs.length];

            for (int i = 0; i < this.firstValid.length; i++) {
                int j = 0;
                // Finds the first finite bar: [NaN, 3, NaN, 5] gives firstValid 1 and, after the
                // forward fill below, becomes [NaN, 3, 3, 5]. A series with no finite value gets
                // quoteCount.
                while (j < this.quoteCount &&
                       (Float.isNaN(this.primaryOutputs[i][j]) ||
                        Float.isInfinite(this.primaryOutputs[i][j])))
                    j++;

                this.firstValid[i] = j;

                while (j < this.quoteCount) {
                    if (Float.isNaN(this.primaryOutputs[i][j]) ||
                        Float.isInfinite(this.primaryOutputs[i][j]))
                        this.primaryOutputs[i][j] = this.primaryOutputs[i][j-1];
                    j++;
                }
            }
        }

        // Collect the pending orders and the position data.
        if (this.expression.isIndicatorKind()) {
            // The tracker's pending orders are handed out as they are, not copied.
            summary = tracker.pendingOrders;

            {
                PositionManager p = this.tracker;
                totals = new float[this.quoteCount];
                // Each bar's total is the tracker's price plus the first row of its values.
                for (int i = 0; i < p.prices.length; i ++) totals[i] = p.prices[i] + p.values[0][i];
            }

            {
                PositionManager p = this.tracker;
                baseValues = new float[this.quoteCount];
                for (int i = 0; i < p.prices.length; i ++) baseValues[i] = p.quantities[0][i];
            }
        }

        // Releases the 64 series; the primary outputs stay reachable through primaryOutputs.
        stack = null;
    }
}
