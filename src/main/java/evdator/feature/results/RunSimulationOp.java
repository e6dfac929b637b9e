package evdator.feature.results;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.data.EvdatorData;
import evdator.data.schematics.SimError;
import evdator.feature.comps.IPrjDataWriter;
import evdator.feature.comps.IScenarioParameterSrc;
import evdator.io.contamx.PrjData;
import evdator.io.contamx.PrjWriter;

/**
 * File > Run Simulation: checks the model, writes one project file per scenario beside the model
 * file, runs the engine on each off the event thread and hands the finished runs to the
 * {@link EventHandler}, which loads them into the results.
 */
public class RunSimulationOp extends AMerlinOp {
    /** The engine's command line, a system property or else an environment variable; the .prj path is appended. */
    public static final String ENGINE_PROPERTY = "evdator.engine", ENGINE_ENV = "EVDATOR_ENGINE";

    /**
     * Receives the finished runs and loads them into the results.
     */
    private final EventHandler d_handler;
    /**
     * Created on the first run of an unsaved model and reused by later unsaved runs.
     */
    private File d_tempDir;

    RunSimulationOp(EventHandler handler) {
        d_handler = handler;
    }

    /** Starts a run, unless the model has critical errors: then they are shown. */
    @Override
    public void run(EvdatorApp app, EvdatorData md) {
        List<SimError> errors = app.checkModel(true);
        // Errors of earlier results say nothing of the model, so they do not stop a run.
        if(errors.stream().anyMatch(e -> e.level == SimError.Level.CRITICAL && e.type != SimError.Type.RESULTS)) {
            app.showErrors(errors);
            return;
        }
        try {
            start(app, md);
        } catch(IOException e) {
            showMessage(app, e.getMessage());
        }
    }

    /** Writes a project file per scenario and runs the engine on them in a worker. */
    private void start(EvdatorApp app, EvdatorData md) throws IOException {
        List<IPrjDataWriter> writers = new ArrayList<>(app.getComponents(IPrjDataWriter.class));
        // Writers run in their order, so BEFORE_NORMAL writers such as the levels fill the data
        // before NORMAL ones. List.sort is stable, so writers of equal order keep their component
        // order.
        writers.sort(Comparator.comparing(IPrjDataWriter::getOrder));
        // Seeded with the existing run names so new files never reuse one; newPrjFile adds each
        // new name, so the scenarios of this run differ too.
        Set<String> names = new HashSet<>();
        ((DataNode.ResultsRoot) md.getComponentData(ResultsDataComp.GUID))
            .flatten(DataNode.SimulationRoot.class).forEach(sim -> names.add(sim.getName()));
        List<PrjData> prjs = new ArrayList<>();
        List<File> files = new ArrayList<>();
        for(Map<TypedProp, Object> scenario : getScenarios(app, md)) {
            PrjData prj = new PrjData();
            writers.forEach(w -> w.addPrjData(app, md, scenario, prj));
            // Checked only when assertions are enabled.
            assert prj.assertValid();
            File file = newPrjFile(app, names);
            // PrintWriter(File) truncates an existing file of that name.
            try(PrintWriter out = new PrintWriter(file)) {
                PrjWriter.writePrjFile(out, prj);
            }
            prjs.add(prj);
            files.add(file);
        }
        // Every file is written on the event thread before the engine starts; the engine runs off
        // it, and done() runs back on it.
        new SwingWorker<int[], Void>() {
            @Override
            protected int[] doInBackground() throws InterruptedException {
                int[] codes = new int[files.size()];
                // Runs one at a time in file order; codes[i] belongs to files.get(i).
                for(int i = 0; i < codes.length; i++)
                    codes[i] = runEngine(files.get(i));
                return codes;
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows a failure of the background work as an ExecutionException,
                    // which the catch below shows.
                    List<DataNode.SimulationRoot> sims = d_handler.simulationComplete(md, prjs, files, get());
                    // The critical errors of the new runs (their logs) are listed.
                    List<SimError> failed = app.checkModel(false).stream().filter(e -> e.level == SimError.Level.CRITICAL
                        && e.objs.stream().anyMatch(o -> sims.stream().anyMatch(sim -> sim.containsDeep(o)))).toList();
                    if(!failed.isEmpty())
                        app.showErrors(failed);
                } catch(Exception e) {
                    // String.valueOf shows the exception class as well, and still gives text when
                    // the message is null.
                    showMessage(app, String.valueOf(e));
                }
            }
        }.execute();
    }

    private static void showMessage(EvdatorApp app, String message) {
        JOptionPane.showMessageDialog(app.getMainFrame(), message, Intl.intl("Run Simulation"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The scenarios of the run: the i-th takes the i-th map of every source (a shorter list
     * repeating its last); one empty scenario when there is none.
     */
    private static List<Map<TypedProp, Object>> getScenarios(EvdatorApp app, EvdatorData md) {
        List<List<Map<TypedProp, Object>>> lists = app.getComponents(IScenarioParameterSrc.class).stream()
            .map(src -> src.getScenarios(md)).filter(list -> !list.isEmpty()).toList();
        List<Map<TypedProp, Object>> scenarios = new ArrayList<>();
        // n is the longest list, or 1 with no sources. Example: lists of 3 and 1 give 3 scenarios,
        // each taking the single map of the shorter list.
        for(int i = 0, n = lists.stream().mapToInt(List::size).max().orElse(1); i < n; i++) {
            Map<TypedProp, Object> scenario = new LinkedHashMap<>();
            for(List<Map<TypedProp, Object>> list : lists)
                scenario.putAll(list.get(Math.min(i, list.size() - 1)));
            scenarios.add(scenario);
        }
        return scenarios;
    }

    /**
     * {@code <model>-<n>.prj} beside the model file (an unsaved model: "untitled" in a temporary
     * folder), n the first number whose run name is not in {@code names}; the name is added.
     */
    private File newPrjFile(EvdatorApp app, Set<String> names) throws IOException {
        File model = app.getFile();
        if(model == null && d_tempDir == null)
            d_tempDir = Files.createTempDirectory("evdator").toFile();
        // Made absolute so that a bare file name still has a parent folder.
        File dir = model != null ? model.getAbsoluteFile().getParentFile() : d_tempDir;
        String base = model != null ? FilenameUtils.getBaseName(model.getName()) : "untitled";
        int n = 1;
        // Set.add returns false for a name already taken. Example: with house-1 and house-2 taken,
        // the new file is house-3.prj.
        while(!names.add(base + "-" + n))
            n++;
        return new File(dir, base + "-" + n + ".prj");
    }

    /**
     * Runs the engine on the project file, in its folder, and returns its exit code (-1: it could
     * not be started). A run that ends without a log gets one saying why, since the log is what
     * the results show of a failed run.
     */
    static int runEngine(File prj) throws InterruptedException {
        List<String> cmd = new ArrayList<>(getEngineCommand());
        cmd.add(prj.getAbsolutePath());
        // The log is the .prj path with the extension changed to .xlog; the $ anchors the match to
        // the end.
        Path log = Path.of(prj.getAbsolutePath().replaceFirst("\\.prj$", ".xlog"));
        // Stays -1 when the process cannot be started.
        int code = -1;
        String why;
        try {
            // Deleted first so that a log from an earlier run is never taken as this one's.
            Files.deleteIfExists(log);
            // The engine's output goes to this program's console. waitFor blocks the worker, and
            // an interrupt propagates as InterruptedException.
            code = new ProcessBuilder(cmd).directory(prj.getAbsoluteFile().getParentFile()).inheritIO().start().waitFor();
            // Used only if the engine wrote no log.
            why = String.format(Intl.intl("The engine ended with code %d and wrote no log."), code);
        } catch(IOException e) {
            why = Intl.intl("The engine could not be started:") + " " + e.getMessage();
        }
        // A log the engine wrote is kept; otherwise the command line and reason are written.
        try {
            if(!Files.exists(log))
                Files.writeString(log, String.join(" ", cmd) + "\n" + why + "\n");
        } catch(IOException ignored) {
        }
        return code;
    }

    /**
     * The engine's command: the setting split at white space, by default the engine stand-in run
     * with this program's class path (its class loader's when a build tool started it).
     */
    static List<String> getEngineCommand() {
        // The system property takes precedence; if it is unset, the environment variable is used,
        // and null if neither is set.
        String cmd = System.getProperty(ENGINE_PROPERTY, System.getenv(ENGINE_ENV));
        if(cmd != null && !cmd.isBlank())
            return List.of(cmd.trim().split("\\s+"));
        // A URLClassLoader's URLs give the class path when it was not set on the command line.
        String classPath = RunSimulationOp.class.getClassLoader() instanceof URLClassLoader loader
            ? Arrays.stream(loader.getURLs()).map(u -> FileUtils.toFile(u).getPath()).collect(Collectors.joining(File.pathSeparator))
            : System.getProperty("java.class.path");
        // Runs with the same Java installation as this program.
        return List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", classPath, "engine.EngineStandIn");
    }
}
