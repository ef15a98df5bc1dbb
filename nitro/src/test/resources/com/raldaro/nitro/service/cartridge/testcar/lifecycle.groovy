// Runs when TestCar is enabled and when it is disabled: the server hands it the variables
// isDeploy, cartridgeName and cartridgeVersion (written with an at sign before the name).
System.setProperty("testcar.lifecycle", (@isDeploy ? "enabled " : "disabled ") + @cartridgeName + "-" + @cartridgeVersion)
