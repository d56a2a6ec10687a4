/*
 * Converts between metric and imperial units and computes a body-mass index and ideal-weight
 * estimates from height in centimetres, weight in kilograms, birth date and sex. Each formula
 * method converts its inputs through the conversion methods and cuts the result to two decimals
 * with keepTwoDecimals. If any input is missing or out of range, it logs a warning and returns
 * null. Age checks go through the shared GMDateManager instance, which counts calendar years only.
 */
package pelterio.common.manager.calculation;

import pelterio.common.manager.date.GMDateManager;
import pelterio.common.manager.log.GMLogger;

import java.util.Date;

public class GMCalculationManager
{
	private static GMCalculationManager INSTANCE = null;
	private final GMLogger logger = GMLogger.getInstance();
	
	public static GMCalculationManager getInstance()
	{
		if (INSTANCE == null)
			INSTANCE = new GMCalculationManager();
		return INSTANCE;
	}
	
	public Double cmToInch(Integer centimeters)
	{
		return (double) centimeters / 2.54;
	}
	
	public double inchToCm(int inches)
	{
		return (double) inches * 2.54;
	}
	
	public double kgToPound(double kgCount)
	{
		return kgCount / 0.453592;
	}
	
	public double poundToKg(double poundCount)
	{
		return poundCount * 0.453592;
	}
	
	public Double keepTwoDecimals(Double value)
	{
		// This truncates toward zero rather than rounding, so 12.349 gives 12.34 and -1.239 gives
		// -1.23.
		return (double) (int) (value * 100) / 100;
	}
	
	public Double calculateBMIFormula(Integer size, Double weight)
	{
		Double res = null;
		if (size != null && weight != null)
		{
			double sizeInch = (cmToInch(size));
			double weightLb = kgToPound(weight);
			// For 180 cm and 75 kg, the inputs become 70.866 in and 165.35 lb, and the result is
			// 704.5 × 165.35 / 5022.0 = 23.195, truncated to 23.19.
			res = keepTwoDecimals((704.5 * weightLb) / (sizeInch * sizeInch));
		} else
			logger.warn("The height and weight must exists");
		return res;
	}
	
	public Double calculateDevineFormula(Date birthDate, Integer height, Boolean male)
	{
		Double res = null;
		// Both height bounds are exclusive, so 140 and 220 are rejected, and age must be 19
		// calendar years or more.
		if (height != null && birthDate != null && male != null && height > 140 && height < 220
				&& GMDateManager.getInstance().getAge(birthDate) > 18)
		{
			if (male)
				res = keepTwoDecimals(50 + 2.3 * (cmToInch(height) - 60));
			else
				res = keepTwoDecimals(45.5 + 2.3 * (cmToInch(height) - 60));
		} else
			logger.warn(
					"The age must be above 18 years olds, and the height between 140 and 220 cm. The values were : "
							+ birthDate + " & " + height);
		return res;
	}
	
	public Double calculateLorentzFormula(Date birthDate, Integer height, Boolean male)
	{
		Double res = null;
		if (height != null && birthDate != null && male != null && height > 140 && height < 220
				&& GMDateManager.getInstance().getAge(birthDate) > 18)
		{
			if (male)
				res = keepTwoDecimals(height - 100 - ((height - 150) / 4.0));
			else
				res = keepTwoDecimals(height - 100 - ((height - 150) / 2.5));
		} else
			logger.warn(
					"The age must be above 18 years olds, and the height between 140 and 220 cm. The values were : "
							+ birthDate + " & " + height + " & " + male);
		return res;
	}
	
	public Double calculatePecksFormula(Date birthDate, Integer height, Boolean male)
	{
		Double res = null;
		if (height != null && birthDate != null && male != null && height > 10 && height < 220)
		{
			double heightInch = cmToInch(height);
			// Adults use a linear formula in inches and younger people a cubic one, and both pound
			// results are converted to kilograms.
			if (GMDateManager.getInstance().getAge(birthDate) > 18)
			{
				if (male)
					res = keepTwoDecimals(poundToKg(-130.736 + (4.064 * heightInch)));
				else
					res = keepTwoDecimals(poundToKg(-111.621 + (3.636 * heightInch)));
			} else
			{
				if (male)
					res = keepTwoDecimals(poundToKg(-59.6035 + (5.2878 * heightInch) - (0.123939 * (heightInch * heightInch))
							+ (heightInch * heightInch * heightInch * 0.00128936)));
				else
					res = keepTwoDecimals(poundToKg(-77.557960 + (6.93728 * heightInch) - (0.171703 * (heightInch * heightInch))
							+ (heightInch * heightInch * heightInch * 0.001726)));
			}
		} else
			logger.warn("The height between 10 and 220 cm. The values were : "
					+ birthDate + " & " + height + " & " + male);
		return res;
	}
}
