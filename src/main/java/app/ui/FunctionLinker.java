/*
 * Keeps a case-insensitive table of named functions (IndicatorData2) and links one of them with
 * the functions it calls through opcodes 504 and 505. A name can be used before it is defined:
 * unknown names get a placeholder entry, and entries that declareFunction creates count as
 * unresolved, which the code tests through isVisible. link clears the ascending and crossing marks
 * on every entry and checks the call graph depth-first. linkFunctions orders the reachable
 * functions and flattens their instructions into one list with relative call offsets, which
 * buildSignature turns into a query string with a checksum. Entries are replaced in place and
 * never deleted, so the table indexes stored in call instructions stay valid.
 */
package app.ui;

import General.TextsManager;

import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public final class FunctionLinker {

	private ListStack functions;
	public String errorMessage;
	public ChartController owner;

	static {
		Logger.getLogger(FunctionLinker.class.getName());
	}
	
	/**
	 * Gives the same answer as hasFunction: true only for a known name whose entry is not
	 * unresolved. An unknown name yields false and adds nothing.
	 */
	public final boolean isFunctionEnabled(String name) {
		boolean v = false;
		for (int i = 0; i < functions.size(); i++) {
			if (((IndicatorData2)(functions.get(i))).getLabel().toLowerCase().equals(name.toLowerCase())) {
				v = !(((IndicatorData2)(functions.get(i))).isVisible());				
				break;
			}
		}
		return v;
	}
	
	/**
	 * Linear case-insensitive search. A miss appends an unresolved placeholder (count 101, no
	 * labels or outputs) and returns its index, which is the old list size. Lookups therefore
	 * always succeed but can grow the table.
	 */
	private int getOrCreateIndex(String name) {
		int result;
		for (result = 0; result < functions.size(); result++) {
			if (((IndicatorData2)(functions.get(result))).getLabel().toLowerCase().compareTo(name.toLowerCase()) == 0) {
				return result;
			}
		}
		IndicatorData2 f = new IndicatorData2(this, name, 101, true, new String[0], new float[0]);
		functions.add(f);
		return result;
	}
	
	/**
	 * Overwrites the slot found or created by getOrCreateIndex, so every call argument that holds
	 * this index now reaches the new definition.
	 */
	private IndicatorData2 setFunction(String name, int count, String[] labels, float[] outputs, boolean v) {
		int i = this.getOrCreateIndex(name);
		IndicatorData2 f = new IndicatorData2(this, name, count, v, labels, outputs);
		functions.set(i, f);
		return f;
	}
	
	/**
	 * Depth-first check. crossing marks a function as entered and ascending marks it as fully
	 * checked. Meeting a function that is crossing but not yet ascending means a cycle: if A calls
	 * B and B calls A, B's call finds A entered but unfinished and fails as circular. On failure,
	 * errorMessage holds the reason.
	 */
	private boolean validateLinks(IndicatorData2 f) {
		if (f.ascending) {
			return true;
		}
		if (f.crossing) {
			this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTIONUNCIRUCLAR") + f.getLabel();
			return false;
		}
		f.crossing = true;
		for (int i = 0; i < f.getOpCount(); i++) {
			Instruction op = f.getOp(i);
			// opcodes 504 and 505 call another function
			if ((op.code == 504) || (op.code == 505)) {
				IndicatorData2 g = this.getFunctionAt(op.argument);
				if (g.isVisible()) {
					this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + g.getLabel() + TextsManager.getString("probuilder.kBuilderLinkCALLEDFROM") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONUNRESOLVED");
					return false;
				}
				if (!g.isPriceKind()) {
					this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + g.getLabel() + TextsManager.getString("probuilder.kBuilderLinkCALLEDFROM") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONNOTINDICATOR");
					return false;
				}
				// Opcode 504 must target a function without a close op, and 505 one with a close
				// op.
				if ((g.hasCloseOp()) && (op.code == 504)) {
					this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + g.getLabel() + TextsManager.getString("probuilder.kBuilderLinkCALLEDFROM") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONCUSTOMEXPECTED");
					return false;
				}
				if ((!g.hasCloseOp()) && (op.code == 505)) {
					this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + g.getLabel() + TextsManager.getString("probuilder.kBuilderLinkCALLEDFROM") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONCUSTOMUNNEEDED");
					return false;
				}
				// op.value packs two counts: value mod 100 must equal the callee's getCount, and
				// value div 100 its label count. For example, 302 means 2 inputs and 3 results.
				int vi = (new Float(op.value)).intValue() % 100;
				if (g.getCount() != vi) {
					this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + g.getLabel() + TextsManager.getString("probuilder.kBuilderLinkCALLEDFROM") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONPARAMS1") + vi + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONPARAMS2") + g.getCount() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONPARAMS3");
					return false;
				}
				vi = ((new Float(op.value)).intValue()) / 100;
				if (g.getLabelCount() != vi) {
					this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + g.getLabel() + TextsManager.getString("probuilder.kBuilderLinkCALLEDFROM") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONRESULTS1") + g.getLabelCount() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONRESULTS2") + vi;
					return false;
				}
				if (!this.validateLinks(g)) {
					return false;
				}
			}
		}
		// Set only after every callee has passed, so later visits return early without checking
		// again.
		f.ascending = true;
		return true;
	}
	
	/**
	 * Post-order walk that inserts each function at the front after its callees, so callers come
	 * first. For example, with A calling B and B calling C, the list goes [C], then [B, C], then
	 * [A, B, C]. ascending serves as the visited mark here, and the recursion relies on link
	 * having already rejected cycles.
	 */
	private void collectDependencies(IndicatorData2 f, ListStack result) {
		for (int i = 0; i < f.getOpCount(); i++) {
			Instruction op = f.getOp(i);
			if ((op.code == 504) || (op.code == 505)) {
				IndicatorData2 fn = this.getFunctionAt(op.argument);
				if (fn.ascending) {
					continue;
				}
				this.collectDependencies(fn, result);
			}
		}
		result.add(0, f);
		f.ascending = true;
	}
	
	/**
	 * Whole values print without a decimal part, e.g. 14.0 becomes "14", while 2.5 stays "2.5".
	 */
	private static String formatNumber(float v) {
		if ((v-Math.round(v)) == 0) {
			return ((Integer)(new Float(v).intValue())).toString();
		} else {
			return ((Float)(v)).toString();
		}
	}
	
	/**
	 * Keeps only the characters that IndicatorData2.isAlphanumeric accepts and prefixes "my".
	 */
	private static String toVariableName(String label) {
		String result = "";
		for (int i = 0; i < label.length(); i++) {
			if (IndicatorData2.isAlphanumeric(label.charAt(i))) {
				result += label.charAt(i);
			}
		}
		return "my" + result;		
	}
	
	/**
	 * Like getFunction, this creates an unresolved placeholder for an unknown name.
	 */
	public final int getIndex(String name) {
		return this.getOrCreateIndex(name);
	}
	
	public final IndicatorData2 getFunction(String name) {
		return ((IndicatorData2)(functions.get(this.getOrCreateIndex(name))));
	}
	
	public final IndicatorData2 getFunctionAt(int index) {
		return ((IndicatorData2)(functions.get(index)));
	}
	
	/**
	 * Defines a function, or redefines it in place, as resolved.
	 */
	public final IndicatorData2 addFunction(String name, int count, String[] labels, float[] outputs) {
		return this.setFunction(name, count, labels, outputs, false);
	}
	
	public final void declareFunction(String name) {
		setFunction(name, 101, new String[0], new float[0], true);
	}

	/**
	 * True when name is defined, that is known and not left unresolved by declareFunction. Unlike
	 * getIndex, an unknown name adds no entry.
	 */
	public final boolean hasFunction(String name) {
		for (int i = 0; i < functions.size(); i++) {
			IndicatorData2 f = (IndicatorData2)(functions.get(i));
			if (f.getLabel().toLowerCase().equals(name.toLowerCase())) {
				return !f.isVisible();
			}
		}
		return false;
	}

	/**
	 * The entry stays in place as an unresolved function, so call arguments that point at later
	 * functions keep their indexes.
	 */
	public final void removeFunction(String name) {
		if (hasFunction(name)) {
			declareFunction(name);
		}
	}
	
	/**
	 * Starts from the help items, then adds one kind-6 item per resolved price-kind function. Its
	 * text reads "myX, myY = CALL" with the quoted label, then "[14 ,3]" when it has outputs and
	 * "(close)" when it has a close op, ending in a newline.
	 */
	public final ListStack buildInstructions() {
		ListStack result = new ListStack();
		result.addAll(Instruction.getHelpItems());
		for (int i = 0; i < functions.size(); i++) {
			IndicatorData2 f = ((IndicatorData2)(functions.get(i)));
			if ((!f.isVisible()) && (f.isPriceKind())) {
				String lbl = "";
				int j;
				for (j = 0; j < (f.getLabelCount() - 1); j++) {
					lbl += toVariableName(f.getLabel(j)) + ", ";
				}
				lbl += toVariableName(f.getLabel(j));
				String declaration = lbl + " = CALL " + f.getQuotedLabel();
				if (f.getCount() > 0) {
					lbl = declaration + "[";
					int k;
					for (k = 0; k < (f.getCount() - 1); k++) {
						lbl += formatNumber(f.getOutputValue(k)) + " ,";
					}
					lbl += formatNumber(f.getOutputValue(k));
					declaration = lbl + "]";
				}
				if (f.hasCloseOp()) {
					declaration = declaration + "(close)";
				}
				result.add(new ProBuilderItem(6, f.getLabel(), declaration + '\n'));
			}
		}
		return result;
	}
	
	/**
	 * An unresolved target fails at once. Otherwise the marks are cleared so that state left by an
	 * earlier link or collection cannot skip checks.
	 */
	public final boolean link(IndicatorData2 f) {
		if (f.isVisible()) {
			this.errorMessage = TextsManager.getString("probuilder.kBuilderLinkFUNCTION") + f.getLabel() + TextsManager.getString("probuilder.kBuilderLinkFUNCTIONUNRESOLVED");
			return false;
		}
		for (int i = 0; i < functions.size(); i++) {
			IndicatorData2 fn = (IndicatorData2)(functions.get(i));
			fn.ascending = false;
			fn.crossing = false;
		}
		return validateLinks(f);
	}
	
	/**
	 * Returns null when linking fails, with errorMessage set. Otherwise returns
	 * "size=N&var=M&l0=code:value:argument&...&md5=K". K is the ceiling of |cos(sum)| × 2^31,
	 * where each instruction i adds code·cos(i) + value·sin(i) + argument·atan(i); this is a
	 * trigonometric sum, not an MD5 digest. At i = 0 only the code counts.
	 */
	public final String buildSignature(IndicatorData2 f) {
		ListStack functions2 = linkFunctions(f);
		if (functions2 == null) {
			return null;
		}
		String data = "size=" + functions2.size() + "&var=" + f.getOutputCount();
		// checksum sent in the "md5" field
		double md5 = 0;
		for (int i = 0; i < functions2.size(); i++) {
			Instruction op = (Instruction)(functions2.get(i));
			data += "&l" + i + "=" + op.code + ":" + op.value + ":" + op.argument;
			md5 += op.code * Math.cos(i) + op.value * Math.sin(i) + op.argument * Math.atan(i);
		}
		data += "&md5=" + ((Long)((long) Math.ceil(Math.abs(Math.cos(md5)) * 2147483648.0))).toString();
		return data;
	}
	
	/**
	 * The flat list holds each ordered function's ops up to findOpEnd, followed by an
	 * Instruction(508), so a function starts at the sum of findOpEnd()+1 over the functions before
	 * it. Call ops are copied so that the table keeps its original indexes. For example, with
	 * ordered [A with 3 ops, B], a call to B at position 1 gets argument 4 − 1 = 3.
	 */
	private ListStack linkFunctions(IndicatorData2 f) {
		if (!link(f)) {
			return null;
		}
		ListStack ordered = new ListStack();
		for (int i = 0; i < functions.size(); i++) {
			IndicatorData2 fn = (IndicatorData2)(functions.get(i));
			// validateLinks left ascending set on every function it checked, and
			// collectDependencies needs it cleared to use it as its visited mark.
			fn.ascending = false;
		}
		this.collectDependencies(f, ordered);
		ListStack result = new ListStack();
		for (int i = 0; i < ordered.size(); i++) {
			IndicatorData2 fn = (IndicatorData2)(ordered.get(i));
			int l = fn.findOpEnd();
			for (int j = 0; j < l; j++) {
				Instruction op = new Instruction(fn.getOp(j));
				if ((op.code == 504) || (op.code == 505)) {
					IndicatorData2 target = this.getFunctionAt(op.argument);
					// call target becomes an offset relative to the current instruction
					int argument = 0;
					for (int k = 0; k < ordered.size(); k++) {
						IndicatorData2 other = (IndicatorData2)(ordered.get(k));
						if (other == target) {
							break;
						}
						argument += other.findOpEnd() + 1;
					}
					op.argument = argument - result.size();
				}
				result.add(op);
			}
			result.add(new Instruction(508));
		}
		return result;
	}
	
	public FunctionLinker(ChartController owner) {
		this.owner = owner;
		functions = new ListStack();
	}
}
