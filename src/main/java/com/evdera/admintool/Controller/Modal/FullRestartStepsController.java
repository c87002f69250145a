package com.evdera.admintool.Controller.Modal;

import com.evdera.admintool.Controller.BasicController;

// Controller for handling the modal that displays steps for a full system restart
public class FullRestartStepsController extends BasicController {
}
