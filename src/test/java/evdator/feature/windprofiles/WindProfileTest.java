package evdator.feature.windprofiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

import thunderheadeng.gui.guiTextField;

import evdator.EvdatorApp;
import evdator.TestApp;
import evdator.io.contamx.PrjData;

class WindProfileTest
{
    @Test
    void managerAddsNewAndLibraryProfilesThatReachTheProjectAndUndo() throws Exception
    {
        EvdatorApp app = TestApp.fresh();
        WindProfileRoot root = (WindProfileRoot) app.getData().getComponentData(WindProfileFeature.GUID);
        var manager = TestApp.whenShown("Edit Wind Profiles", w -> {
            TestApp.whenShown("New Wind Profile", n -> {
                TestApp.find(n, guiTextField.class, f -> true).setText("Mine");
                TestApp.press(n, "OK");
            });
            TestApp.whenShown("Add Wind Profile From Library", l -> {
                JList<?> list = TestApp.find(l, JList.class, x -> true);
                list.setSelectedIndex(0);
                TestApp.press(l, "OK");
                TestApp.press(w, "OK");
            });
            TestApp.press(w, "New...");
            TestApp.press(w, "Add From Library...");
        });
        TestApp.click("Model", "Wind Profiles...");
        manager.get(10, TimeUnit.SECONDS);
        List<String> names = root.flatten(WindProfile.class).stream().map(WindProfile::getName).toList();
        assertEquals(2, names.size());
        assertTrue(names.contains("Mine"));
        PrjData p = TestApp.prjData(app);
        assertEquals(2, p.nwpf);
        assertEquals(names, p.windProfileList.stream().map(wp -> wp.name).toList());
        TestApp.click("Edit", "Undo");
        assertEquals(List.of("Mine"), root.flatten(WindProfile.class).stream().map(WindProfile::getName).toList());
    }
}
