/*
 * Splits an argument array into named options and a single operand, stored in a map that callers
 * may pre-seed. An option preset to a String value takes the next argument as its value; every
 * other option becomes a Boolean flag.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class CommandLine
{
	private static final Object SENTINEL = new Object();

	private Map options = new HashMap();
	private String operand;

	/**
	 * Reads command line arguments afer deriving the options and the operand.
	 */
	public void parse(String args[])
	{
		// Operand resets to "" on each parse, while options keep their earlier entries.
		operand = "";
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (arg.startsWith("-"))
			{
				arg = arg.substring(1);
				// only options already holding a string value take an argument
				if (!(options.get(arg) instanceof String))
				{
					options.put(arg, Boolean.TRUE);
					continue;
				}
				// If the value option is the last argument, the loop ends and the preset value
				// stays unchanged.
				i++;
				if (i < args.length)
				{
					String options_argument = args[i];
					if (options_argument.startsWith("-"))
					{
						// Steps back so the following "-" argument is handled as its own option,
						// while this option gets "".
						i--;
						options.put(arg, "");
						continue;
					}
					options.put(arg, options_argument);
				}
			}
			else
			{
				// Each non-option argument overwrites the previous one, so the last wins; e.g.
				// with "o" preset, {"-o","out","-v","in"} yields o="out", v=TRUE, operand "in".
				operand = arg;
			}
		}
	}

	public Map getOptions()
	{
		return options;
	}

	public void unsetFlag(String flag) {
		options.put(flag, Boolean.FALSE);
	}

	public String getOperand() {
		return operand;
	}

	public void setOperand(String operand) {
		this.operand = operand;
	}

	public boolean hasOperand() {
		return operand != null && operand.length() > 0;
	}

	public void setOption(String key, String value)
	{
		options.put(key, value);
	}

	/**
	 * Missing keys and String-valued options both read as false.
	 */
	public boolean getFlag(String str)
	{
		Object option = options.get(str);
		if (option instanceof Boolean)
			return ((Boolean)option).booleanValue();
		return false;
	}

	public String getOption(String str)
	{
		Object option = options.get(str);
		if (option instanceof String)
			return (String)option;
		return "";
	}

	/**
	 * True only for a non-empty String value; flags always read as absent here.
	 */
	public boolean hasOption(String str) {
		return !"".equals(getOption(str));
	}
}
