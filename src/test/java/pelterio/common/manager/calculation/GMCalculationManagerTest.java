/*
 * Checks the unit conversions, the BMI and the Devine, Lorentz and Peck ideal-weight formulas
 * against fixed values, and that missing or out-of-range input gives null.
 */
package pelterio.common.manager.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import pelterio.common.manager.date.GMDateManager;

import java.util.Date;

public class GMCalculationManagerTest {

    private final GMCalculationManager calc = GMCalculationManager.getInstance();
    /**
     * Day 1, month 0 (January), 1980 makes the person an adult on whatever day the test runs.
     */
    private final Date adult = GMDateManager.getInstance().create(1, 0, 1980);

    @Test
    public void convertsUnitsAndComputesBmiAndIdealWeights() {
        // 254 cm / 2.54 = 100 inches, and 10 inches × 2.54 = 25.4 cm.
        assertEquals(100.0, calc.cmToInch(254), 1e-9);
        assertEquals(25.4, calc.inchToCm(10), 1e-9);
        assertEquals(70.0, calc.poundToKg(calc.kgToPound(70.0)), 1e-9);
        // A delta of 0 with 12.349 giving 12.34 shows the value is cut, not rounded.
        assertEquals(12.34, calc.keepTwoDecimals(12.349), 0);
        assertEquals(23.19, calc.calculateBMIFormula(180, 75.0), 0);
        // 180 cm is 70.87 inches, and 50 + 2.3 × (70.87 − 60) = 74.99; the second sex starts from
        // 45.5, giving 70.49.
        assertEquals(74.99, calc.calculateDevineFormula(adult, 180, true), 0);
        assertEquals(70.49, calc.calculateDevineFormula(adult, 180, false), 0);
        // 180 − 100 − (180 − 150) / 4 = 72.5.
        assertEquals(72.5, calc.calculateLorentzFormula(adult, 180, true), 0);
        assertEquals(68.0, calc.calculateLorentzFormula(adult, 180, false), 0);
        assertEquals(71.33, calc.calculatePecksFormula(adult, 180, true), 0);
    }

    @Test
    public void refusesMissingOrOutOfRangeValues() {
        assertNull(calc.calculateBMIFormula(180, null));
        // 230 cm is refused as out of range.
        assertNull(calc.calculateDevineFormula(adult, 230, true));
        // A birth date of today gives an age of zero, which is refused.
        assertNull(calc.calculateLorentzFormula(new Date(), 180, true));
        assertNull(calc.calculatePecksFormula(adult, 5, false));
    }
}
