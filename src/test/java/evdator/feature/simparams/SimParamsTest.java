/*
 * Checks that unticking Run steady state in the Simulation Parameters dialog stores false for
 * runSteady under the SimParams.data key and turns cnvgSS in the generated project from 1 to 0.
 */
package evdator.feature.simparams;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import thunderheadeng.gui.guiCheckBox;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.data.RestorableProperties;

class SimParamsTest
{
    @Test
    void dialogStoresUnderItsKeyAndReachesTheProject() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        assertEquals(1, TestApp.prjData(app).cnvgSS);
        var shown = TestApp.whenShown("Simulation Parameters", w -> {
            // doClick toggles the box, so it must start ticked for the stored value to become
            // false.
            TestApp.find(w, guiCheckBox.class, b -> b.getText().startsWith("Run steady state")).doClick();
            TestApp.press(w, "OK");
        });
        TestApp.click("Model", "Simulation Parameters...");
        shown.get(5, TimeUnit.SECONDS);
        assertEquals(false, ((RestorableProperties) app.getData().getComponentData("SimParams.data")).get(SimParamsProps.runSteady));
        assertEquals(0, TestApp.prjData(app).cnvgSS);
    }
}
